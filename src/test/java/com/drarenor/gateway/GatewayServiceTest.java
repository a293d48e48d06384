/*
 * Sends real HTTP requests through the shared test support to the gateway's restful service route,
 * /restful/service/<module>/<service>/<method>. A JSON body is matched to a module service method
 * by its parameter names. The tests check the JSON envelope that comes back: status with response
 * on success, or errorCode and errorMessage on failure. They also check that a called service URI
 * appears as a metrics tag, and that the module class loaders resolve module classes and resources
 * that belong to another module.
 */
package com.drarenor.gateway;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.AppTestSupport;
import com.drarenor.app.common.DWApplicationClassLoader;
import com.drarenor.app.module.DWModuleClassLoader;

import org.junit.jupiter.api.Test;

class GatewayServiceTest extends AppTestSupport {

	/**
	 * The segments after /restful/service/ are module, service interface and method, in that
	 * order; the 404 cases below change each segment in turn.
	 */
	private static final String SERVICE = "/restful/service/example/IExampleService/";

	@Test
	void callsModuleServiceWithNamedParameters() throws Exception {
		Response hello = post(SERVICE + "hello", "{\"name\":\"Bob\",\"greeting\":\"Hi\"}");
		assertEquals(200, hello.status(), hello.body());
		// Parameters are bound by JSON key, and the method's return value comes back as response
		// next to status.
		assertEquals("{\"status\":200,\"response\":\"Hi, Bob!\"}", hello.body());
		assertEquals("{\"status\":200,\"response\":49}", post(SERVICE + "square", "{\"x\":7}").body());
	}

	@Test
	void missingParameterIsNotMatched() throws Exception {
		// The body sends only name, while hello takes both name and greeting, so no method
		// matches. The call gets 404 instead of running with a missing greeting.
		Response response = post(SERVICE + "hello", "{\"name\":\"Bob\"}");
		assertEquals(404, response.status());
		assertTrue(response.body().startsWith("{\"status\":404,\"errorCode\":\"DWRuntimeException\""), response.body());
	}

	@Test
	void unknownModuleServiceOrMethodFails() throws Exception {
		for (String path : new String[] {"/restful/service/nomodule/IExampleService/square", "/restful/service/example/INoService/square",
				SERVICE + "cube", "/restful/service/example"}) {
			Response response = post(path, "{\"x\":7}");
			assertEquals(404, response.status(), path);
			assertTrue(response.body().contains("\"errorMessage\":\"no service method"), response.body());
		}
		// A truncated JSON body gets 400, which keeps it apart from the 404 of an unmatched
		// method.
		assertEquals(400, post(SERVICE + "square", "{\"x\":").status());
	}

	@Test
	void metricsTagTheCalledServiceUri() throws Exception {
		post(SERVICE + "square", "{\"x\":3}");
		// The actuator answers 404 when no meter carries the requested tag, so a 200 here shows
		// that the square call was recorded under its concrete URI.
		Response metrics = get("/actuator/metrics/http.server.requests?tag=uri:" + SERVICE + "square");
		assertEquals(200, metrics.status(), metrics.body());
	}

	@Test
	void classLoadersFindModuleClassesAndOtherModulesResources() throws Exception {
		Class<?> service = DWApplicationClassLoader.getInstance().loadClass("example.ExampleService");
		assertEquals(DWModuleClassLoader.getModuleClassLoader("example"), service.getClassLoader());
		// The resource name puts the owning module before '#', and the loader of module other is
		// expected to find a class file of module example.
		assertNotNull(DWModuleClassLoader.getModuleClassLoader("other").getResource("example#example/IExampleService.class"));
	}
}
