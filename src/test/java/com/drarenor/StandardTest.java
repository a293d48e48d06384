/*
 * Calls the example module's services over HTTP and checks the answers: routing by HTTP method and
 * path with query parameters, a commons service, message lookup by locale, validation messages and
 * the result of an on-load method.
 */
package com.drarenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/** /restful/standard routes, commons services, module messages and validation, on-load methods. */
class StandardTest extends AppTestSupport {

	@Test
	void restfulRouteReachesTheMethodByHttpMethodAndPath() throws Exception {
		// GET with x=4 answers 16; the same path by POST, or by GET without x, must give 404, so a
		// route needs both method and parameter.
		Response square = get("/restful/standard/example/square?x=4");
		assertTrue(square.status() == 200 && square.body().contains("\"response\":16"), square.body());
		assertEquals(404, post("/restful/standard/example/square", "{\"x\":4}").status());
		assertEquals(404, get("/restful/standard/example/square").status());
	}

	@Test
	void commonsServiceOfModuleAnswers() throws Exception {
		// A plain JSON body reaches the module's Supplier service, which answers its name and
		// version.
		Response version = post("/restful/service/example/Supplier/get", "{}");
		assertTrue(version.status() == 200 && version.body().contains("example 1.0"), version.body());
	}

	@Test
	void moduleMessagesComeBeforeProgramMessagesInTwoLocales() throws Exception {
		// example.title comes from the module's own bundles, while app.title is missing there and
		// falls through to the program's message source.
		assertTrue(message("en", "example.title").body().contains("\"Example module\""));
		assertTrue(message("zh_TW", "example.title").body().contains("\"範例模組\""));
		assertTrue(message("en", "app.title").body().contains("\"Platform\""));
		assertTrue(message("zh_TW", "app.title").body().contains("\"平台\""));
	}

	@Test
	void constraintViolationAnswersTheModuleMessage() throws Exception {
		// An empty code fails validation with status 500 and the module's message; a blank code in
		// zh_TW fails too, so whitespace counts as missing.
		Response en = message("en", "");
		assertTrue(en.status() == 500 && en.body().contains("a message code is required"), en.body());
		assertTrue(message("zh_TW", " ").body().contains("需要訊息代碼"));
	}

	@Test
	void onLoadMethodRanOnceAtStart() throws Exception {
		// The load method's answer of 2 is checked through the commons route.
		assertTrue(post("/restful/service/example/IExampleService/load", "{}").body().contains("\"response\":2"));
	}

	/**
	 * Builds the request by hand to add the locale header; the code is placed into the JSON
	 * unescaped, so it must not hold quotes or backslashes.
	 */
	private Response message(String locale, String code) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/restful/service/example/IExampleService/message"))
				.header("Content-Type", "application/json").header("token", "test-token").header("locale", locale)
				.POST(HttpRequest.BodyPublishers.ofString("{\"code\":\"" + code + "\"}")).build();
		HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
		return new Response(response.statusCode(), response.body());
	}
}
