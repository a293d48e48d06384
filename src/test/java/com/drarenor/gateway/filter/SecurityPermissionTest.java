/*
 * Runs with user, tenant and API permission checks switched on, API uses deducted before the call,
 * and a 1 MB response limit. It checks that each refusal comes back as 403, or as 500 for an
 * oversized answer, with a message that names the check that refused.
 */
package com.drarenor.gateway.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.AppTestSupport;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.TestPropertySource;

/**
 * With BEFORE_INVOKE the use is taken when report is called, so once the tenant's count is used up
 * the next call is refused.
 */
@TestPropertySource(properties = {"dap.user.permission.enable=true", "dap.tenant.permission.enable=true",
		"dap.api.permission.mode=0", "dap.api.permission.deduct-count-timing=BEFORE_INVOKE", "responseLimitSize=1"})
class SecurityPermissionTest extends AppTestSupport {

	static final String SQUARE = SecurityFilterTest.SERVICE + "square";
	static final String REPORT = SecurityFilterTest.SERVICE + "report";

	@Test
	void servicePermissionAsksForUserAndTenant() throws Exception {
		assertEquals(200, post(SQUARE, "{\"x\":3}").status());
		// other-token and tenant-token are callers that fail the user check and the tenant check
		// in turn, so each 403 message names its own check.
		Response user = send("POST", SQUARE, "{\"x\":3}", "token", "other-token");
		assertEquals(403, user.status());
		assertTrue(user.body().contains("user has no permission"), user.body());
		Response tenant = send("POST", SQUARE, "{\"x\":3}", "token", "tenant-token");
		assertEquals(403, tenant.status());
		assertTrue(tenant.body().contains("tenant has no permission"), tenant.body());
	}

	@Test
	void apiPermissionRunsUntilTheTenantsCountIsUsed() throws Exception {
		assertEquals(200, post(REPORT, "{}").status());
		Response usedUp = post(REPORT, "{}");
		assertTrue(usedUp.body().contains("no permission for api report"), usedUp.body());
		assertEquals(403, usedUp.status());
		// api-token is refused on its first call, before any use is counted.
		assertEquals(403, send("POST", REPORT, "{}", "token", "api-token").status());
	}

	@Test
	void overLimitResponseAnswersAnError() throws Exception {
		assertEquals(200, post(SecurityFilterTest.SERVICE + "text", "{\"size\":10}").status());
		// A size of 2000000 is expected to exceed the 1 MB limit, while 10 stays under it. The
		// over-limit answer is a 500 whose message names the limit.
		Response big = post(SecurityFilterTest.SERVICE + "text", "{\"size\":2000000}");
		assertEquals(500, big.status());
		assertTrue(big.body().contains("over the limit of 1 MB"), big.body());
	}
}
