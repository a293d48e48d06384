/*
 * Checks the gateway's security filtering through real requests. A token is required except on
 * methods allowed anonymously, cross-domain headers are added to answers and preflights, and a
 * service that throws is turned into the standard error JSON, with the exception's class name as
 * errorCode.
 */
package com.drarenor.gateway.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.AppTestSupport;

import org.junit.jupiter.api.Test;

class SecurityFilterTest extends AppTestSupport {

	/**
	 * SecurityPermissionTest builds its paths from this constant, which is why it is
	 * package-visible.
	 */
	static final String SERVICE = "/restful/service/example/IExampleService/";

	@Test
	void serviceRunsOnlyWithAValidToken() throws Exception {
		// The test relies on post getting through, while send without a token header is refused
		// with 401.
		Response missing = send("POST", SERVICE + "counted", "{}");
		assertEquals(401, missing.status());
		assertTrue(missing.body().contains("token is missing"), missing.body());
		assertEquals(401, send("POST", SERVICE + "counted", "{}", "token", "bad-token").status());
		Response valid = post(SERVICE + "counted", "{}");
		assertEquals(200, valid.status());
		assertTrue(valid.body().contains("\"response\":1"), valid.body());
	}

	@Test
	void allowAnonymousMethodRunsWithoutAToken() throws Exception {
		Response response = send("POST", SERVICE + "ping", "{}");
		assertEquals(200, response.status());
		assertTrue(response.body().contains("pong"), response.body());
	}

	@Test
	void crossDomainHeadersAndPreflight() throws Exception {
		Response response = post(SERVICE + "square", "{\"x\":3}");
		assertEquals("*", response.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
		// The preflight goes to a path that is not a service path, so the CORS answer is checked
		// apart from service routing.
		Response preflight = send("OPTIONS", "/api/app/initialize", null);
		assertEquals(200, preflight.status());
		assertEquals("token", preflight.headers().firstValue("Access-Control-Allow-Headers").orElse(null));
		assertEquals("86400", preflight.headers().firstValue("Access-Control-Max-Age").orElse(null));
	}

	@Test
	void failingServiceAnswersTheStandardErrorJson() throws Exception {
		// With b set to 0 the divide method fails. The errorCode is expected to be the exception's
		// simple class name.
		Response response = post(SERVICE + "divide", "{\"a\":1,\"b\":0}");
		assertEquals(500, response.status());
		assertTrue(response.body().contains("\"errorCode\":\"ArithmeticException\""), response.body());
	}
}
