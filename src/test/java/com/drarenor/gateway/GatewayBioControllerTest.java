/*
 * Runs the shared test program with the blocking controller and type-based service lookup, then
 * checks example-service answers, error bodies with translated messages and no debug info, and the
 * forwarding of a service group to another program. That program is a local HTTP server started in
 * the @DynamicPropertySource method, before the context reads dap.service.group.remote.url; it
 * echoes the path, token and body it got, so the forwarded request can be checked.
 */
package com.drarenor.gateway;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.AppTestSupport;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.TestPropertySource;

@TestPropertySource(properties = {"serverHttpControllerIo=bio", "dap.container.local.matcher.one-param=true",
		"dap.service.use-type-based-bean-lookup=true", "dap.service.filter.request-standardization.enabled=true",
		"dwExceptionOutputDebugInfo=false", "dap.exception.message.i18n.enable=true", "spring.messages.basename=messages,core-errors",
		"dap.exception.message.i18n.exclude.codes=JsonSyntaxException"})
class GatewayBioControllerTest extends AppTestSupport {

	/** Another program serving group "remote": answers the path, token and body it got. */
	static HttpServer remote;

	@DynamicPropertySource
	static void remoteGroup(DynamicPropertyRegistry registry) throws Exception {
		remote = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		remote.createContext("/", exchange -> {
			// The request body is inserted unquoted, so it has to be JSON itself, as the forwarded
			// {"x":1} is.
			byte[] body = ("{\"status\":200,\"response\":{\"path\":\"" + exchange.getRequestURI() + "\",\"token\":\""
					+ exchange.getRequestHeaders().getFirst("token") + "\",\"body\":"
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "}}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		remote.start();
		registry.add("dap.service.group.remote.url", () -> "http://127.0.0.1:" + remote.getAddress().getPort());
	}

	@Test
	void bioControllerAnswersServiceFoundByType() throws Exception {
		// The square of 7 is 49.
		assertEquals("{\"status\":200,\"response\":49}", post("/restful/service/example/IExampleService/square", "{\"x\":7}").body());
	}

	@Test
	void oneParameterMatcherCallsWithMissingParameterAndTrimmedText() throws Exception {
		// The answer shows the name trimmed from " Bob " to Bob.
		Response hello = post("/restful/service/example/IExampleService/hello", "{\"name\":\" Bob \"}");
		assertEquals("{\"status\":200,\"response\":\"Hello, Bob!\"}", hello.body());
	}

	@Test
	void errorMessagesTranslatedUnlessExcludedWithoutDebugInfo() throws Exception {
		// cube has no method, so the not-found error answers 404 with its message taken from the
		// messages bundles.
		assertEquals("{\"status\":404,\"errorCode\":\"DWRuntimeException\",\"errorMessage\":\"The service method was not found.\"}",
				post("/restful/service/example/IExampleService/cube", "{}").body());
		// Truncated JSON gives a 400 JsonSyntaxException; that code is excluded from translation,
		// so the parser's own message, which mentions EOF, is kept.
		assertTrue(post("/restful/service/example/IExampleService/square", "{\"x\":").body().matches(
				"\\{\"status\":400,\"errorCode\":\"JsonSyntaxException\",\"errorMessage\":\"[^\"]*EOF[^\"]*\"}"));
	}

	@Test
	void serviceGroupCallGoesToItsProgram() throws Exception {
		Response response = post("/restful/service/remote/IOther/run", "{\"x\":1}");
		// The test token reaches the other program, and the path is forwarded unchanged.
		assertEquals("{\"status\":200,\"response\":{\"path\":\"/restful/service/remote/IOther/run\",\"token\":\"test-token\",\"body\":{\"x\":1}}}", response.body());
		// Only this test needs the server, so it is stopped at its end.
		remote.stop(0);
	}
}
