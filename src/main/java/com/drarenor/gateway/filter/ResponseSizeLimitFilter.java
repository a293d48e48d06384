/*
 * Buffers the whole response body in a ContentCachingResponseWrapper while the rest of the chain
 * runs. It then compares the byte count with the two thresholds in MB before copying the body to
 * the real response. Over limitSize, ERROR throws a 500 ResponseStatusException, and LOG logs an
 * error and still sends the body. Otherwise, over warnSize only a warning is logged.
 */
package com.drarenor.gateway.filter;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.server.ResponseStatusException;
import org.springframework.web.util.ContentCachingResponseWrapper;

/**
 * Holds the answer back until it is complete and measures it: past warnSize MB it logs a
 * warning, past limitSize MB it acts as the over-size action says. A negative size turns that
 * check off.
 */
public class ResponseSizeLimitFilter extends OncePerRequestFilter {

	public static final ResponseOverSizeAction DEFAULT_RESPONSE_OVER_SIZE_ACTION = ResponseOverSizeAction.ERROR;

	/**
	 * A long factor makes limitSize * MB a long product: limitSize 10 is 10485760 bytes.
	 */
	private static final long MB = 1024L * 1024L;
	private static final Log log = LogFactory.getLog(ResponseSizeLimitFilter.class);

	private final int warnSize;
	private final int limitSize;
	private final ResponseOverSizeAction action;

	public ResponseSizeLimitFilter(int warnSize, int limitSize, ResponseOverSizeAction action) {
		this.warnSize = warnSize;
		this.limitSize = limitSize;
		this.action = action;
	}

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		// Nothing reaches the client until copyBodyToResponse, so the check can still replace the
		// answer.
		ContentCachingResponseWrapper wrapper = new ContentCachingResponseWrapper(response);
		chain.doFilter(request, wrapper);
		long size = wrapper.getContentSize();
		String message = String.format("response of %s is %d bytes", request.getRequestURI(), size);
		// The comparison is strict, so exactly limitSize MB passes. The limit is checked first:
		// with warn 5 and limit 10, a 7 MB body only warns and a 12 MB body hits the limit branch
		// alone.
		if (limitSize >= 0 && size > limitSize * MB) {
			if (action == ResponseOverSizeAction.ERROR) {
				// Throwing skips copyBodyToResponse, so the buffered body is never sent.
				throw new ResponseStatusException(HttpStatus.INTERNAL_SERVER_ERROR,
						message + ", over the limit of " + limitSize + " MB");
			}
			log.error(message + ", over the limit of " + limitSize + " MB");
		} else if (warnSize >= 0 && size > warnSize * MB) {
			log.warn(message + ", over the warning size of " + warnSize + " MB");
		}
		// Without this copy the client would get an empty body, since the wrapper holds all of it.
		wrapper.copyBodyToResponse();
	}

	/**
	 * LOG sends the over-size answer and logs an error; ERROR drops it and answers an error.
	 */
	public enum ResponseOverSizeAction {
		LOG("log"), ERROR("error");

		private final String text;

		ResponseOverSizeAction(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		/**
		 * Matching ignores case, so "LOG" and "log" both give LOG. Any other text, null included,
		 * throws.
		 */
		public static ResponseOverSizeAction fromString(String text) {
			for (ResponseOverSizeAction action : values()) {
				if (action.text.equalsIgnoreCase(text)) {
					return action;
				}
			}
			throw new IllegalArgumentException("unknown responseOverSizeAction: " + text);
		}
	}
}
