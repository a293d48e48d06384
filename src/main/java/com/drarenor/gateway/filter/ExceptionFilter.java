package com.drarenor.gateway.filter;

import com.drarenor.gateway.output.StandardExceptionOutput;
import com.drarenor.iam.HttpRequester;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.springframework.core.Ordered;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.server.ResponseStatusException;

/**
 * Answers an exception thrown by the rest of the chain with the StandardExceptionOutput JSON: the
 * status a ResponseStatusException carries, else 500; with autoFuseHttpStatusCode, a fused
 * outbound call gets the fuse option's outbound error status. Runs right after the sidecar and
 * standard header filters, so it wraps every other filter.
 */
public class ExceptionFilter extends OncePerRequestFilter implements Ordered {

	private boolean autoFuseHttpStatusCode;

	public void setAutoFuseHttpStatusCode(boolean autoFuseHttpStatusCode) {
		this.autoFuseHttpStatusCode = autoFuseHttpStatusCode;
	}

	@Override
	public int getOrder() {
		return Ordered.HIGHEST_PRECEDENCE + 2;
	}

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		try {
			chain.doFilter(request, response);
		} catch (ServletException | IOException | RuntimeException e) {
			Throwable cause = e instanceof ServletException && e.getCause() != null ? e.getCause() : e;
			int status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
			if (cause instanceof ResponseStatusException) {
				status = ((ResponseStatusException) cause).getStatusCode().value();
			} else if (autoFuseHttpStatusCode && cause instanceof HttpRequester.OutboundFuseException) {
				status = ((HttpRequester.OutboundFuseException) cause).getStatus();
			}
			logger.warn("request " + request.getRequestURI() + " failed", cause);
			// the output stream, since the response size filter has already taken it for the answer
			response.resetBuffer();
			response.setStatus(status);
			response.setContentType("application/json;charset=UTF-8");
			response.getOutputStream().write(StandardExceptionOutput.getOutput(status, cause).getBytes(StandardCharsets.UTF_8));
		}
	}
}
