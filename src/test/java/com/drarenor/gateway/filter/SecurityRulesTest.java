/*
 * Runs two filters directly on mock requests, without the application. The first test runs the
 * response size filter in LOG mode. The second checks that the exception filter maps an open
 * outbound circuit breaker to the configured outbound status. HttpRequester keeps its fuse option
 * and outbound config as static defaults, so the breaker test sets them first and switches the
 * breaker off again at the end.
 */
package com.drarenor.gateway.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.gateway.fuse.config.OutboundConfigBuilder;
import com.drarenor.gateway.fuse.execute.DWFuseOption;
import com.drarenor.iam.HttpRequester;
import com.google.gson.JsonObject;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class SecurityRulesTest {

	@Test
	void overSizeLogActionStillSendsTheResponse() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// With the LOG action, the body written by the chain reaches the response unchanged.
		new ResponseSizeLimitFilter(-1, 0, ResponseSizeLimitFilter.ResponseOverSizeAction.fromString("LOG"))
				.doFilter(new MockHttpServletRequest(), response, (req, res) -> res.getWriter().write("body"));
		assertEquals("body", response.getContentAsString());
	}

	@Test
	void failingOutboundCallsOpenTheBreakerAndAnswerTheOutboundStatus() throws Exception {
		DWFuseOption option = new DWFuseOption();
		option.setOutboundErrorHttpStatusCode("503");
		HttpRequester.setDefaultDWFuseOption(option);
		HttpRequester.setDefaultOutBoundConfig(new OutboundConfigBuilder("iam").enable("true").failureRate("50")
				.openSec("60").halfOpenCalculateSize("1").closeCalculateSize("2").build());
		int closed;
		// Binding port 0 gets a free port. Closing the socket right away means every connection to
		// that port is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		String url = "http://127.0.0.1:" + closed;
		for (int i = 0; i < 2; i++) {
			// Each refused connection comes back as IllegalStateException and counts as a failure
			// toward the breaker.
			assertThrows(IllegalStateException.class, () -> HttpRequester.post(url, new JsonObject()));
		}
		ExceptionFilter filter = new ExceptionFilter();
		filter.setAutoFuseHttpStatusCode(true);
		MockHttpServletResponse response = new MockHttpServletResponse();
		// This third call finds the breaker open. Because setAutoFuseHttpStatusCode is on, the
		// filter answers 503 from the fuse option instead of a generic error status.
		filter.doFilter(new MockHttpServletRequest(), response, (req, res) -> HttpRequester.post(url, new JsonObject()));
		assertEquals(503, response.getStatus());
		assertTrue(response.getContentAsString().contains("OutboundFuseException"), response.getContentAsString());
		// The breaker config is static, so it is disabled again here to keep other uses of
		// HttpRequester from meeting an open circuit.
		HttpRequester.setDefaultOutBoundConfig(new OutboundConfigBuilder("iam").enable("false").failureRate("50")
				.openSec("60").halfOpenCalculateSize("1").closeCalculateSize("2").build());
	}
}
