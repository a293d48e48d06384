/*
 * Starts the application with two merged apps. It checks that each app's EAI path serves its own
 * module's service, that auto-registration posts one registration per app to the EAI server, and
 * that the EAI properties keep their settings. A static block builds both modules on disk before
 * the Spring context loads them. The eai helper posts straight to an EAI path and names the
 * service in the digi-service header. registered searches the registrations the EAI server
 * recorded.
 */
package com.drarenor.merge;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.AppTestSupport;
import com.drarenor.app.autoconfigure.DWEAIRestfulUrlRegisterAutoConfiguration.EaiExtraMappingPathProvider;
import com.drarenor.app.autoconfigure.merge.DWSourceAppAwarePropertiesProviderAutoConfiguration;
import com.drarenor.app.eai.DWEAIProperties;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.TestPropertySource;

/**
 * Two merged apps: target app "appa" with module example and source app "appb" with module exampleb (copies
 * of the example module, built under target/merged-modules), each with its own EAI path and host product.
 * Needs the EAI stand-in on 127.0.0.1:18081.
 */
@TestPropertySource(properties = { "dap.multiple-app-env=true", "appId=appa", "dap.source-apps=appb", "appb.modules=exampleb",
		"appa.eaiRestfulUrl=/eai-a", "appb.eaiRestfulUrl=/eai-b", "appa.eaiHostProd=MergeProdA", "appb.eaiHostProd=MergeProdB",
		"serverHttpControllerIo=bio", "eaiUrl=http://127.0.0.1:18081", "eaiAutoRegistrationEnable=true",
		"dap.modules.path=target/merged-modules", "dap.app-auth.auto-attach.eai.enabled=true" })
class MergeTest extends AppTestSupport {

	static {
		// This runs in a static initializer so that the module folders exist before the test
		// context starts and reads dap.modules.path.
		module("example", "appa", "eai.IExampleService.square=merge.a.square");
		// exampleb publishes hello for appb, while example publishes square for appa, so each
		// app's EAI path exposes a different service.
		module("exampleb", "appb", "eai.IExampleService.hello=merge.b.hello");
	}

	@Autowired
	private ApplicationContext context;

	/** A copy of the example module whose service bean carries the app id, publishing one EAI service. */
	private static void module(String name, String appId, String eaiService) {
		// The path is relative, so the test has to run from the project root.
		Path source = Path.of("modules/example");
		Path dir = Path.of("target/merged-modules", name);
		// Files.walk visits a directory before its entries, so each folder is created before the
		// files under it are copied.
		try (Stream<Path> files = Files.walk(source.resolve("classes"))) {
			for (Path file : (Iterable<Path>) files::iterator) {
				// Relativizing against the module root keeps the classes/ prefix in the copy.
				Path copy = dir.resolve(source.relativize(file));
				if (Files.isDirectory(file))
					Files.createDirectories(copy);
				else
					Files.copy(file, copy, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
			// Prefixing the bean id with the app id gives the two copies distinct beans, for
			// example appa.IExampleService and appb.IExampleService.
			Files.writeString(dir.resolve("module.xml"), Files.readString(source.resolve("module.xml"))
					.replace("id=\"IExampleService\"", "id=\"" + appId + ".IExampleService\""));
			// The properties file is written fresh with the service and the one EAI mapping passed
			// in, for example eai.IExampleService.square=merge.a.square for appa.
			Files.writeString(dir.resolve("module.properties"), "services=example.IExampleService\n" + eaiService + "\n");
		} catch (Exception e) {
			// A copy failure makes class initialization fail, so the tests stop at once instead of
			// starting without modules.
			throw new IllegalStateException(e);
		}
	}

	private Response eai(String path, String service, String json) throws Exception {
		// This helper bypasses the shared post helper so it can set digi-service, the EAI service
		// to call. port is the application's port from the test support.
		HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
				.header("Content-Type", "application/json").header("digi-service", service)
				.POST(HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString());
		return new Response(response.statusCode(), response.body());
	}

	private static boolean registered(JsonArray registrations, String prod, String path, String service) {
		// A registration matches only when host.prod, host.restful and the whole srvs array all
		// agree, so srvs must hold exactly the one service. For example, prod MergeProdA, restful
		// /eai-a and srvs ["merge.a.square"].
		return registrations.asList().stream().map(JsonElement::getAsJsonObject).anyMatch(r -> prod.equals(r.getAsJsonObject("host").get("prod").getAsString())
				&& path.equals(r.getAsJsonObject("host").get("restful").getAsString()) && r.get("srvs").toString().equals("[\"" + service + "\"]"));
	}

	@Test
	void eachAppsEaiPathAnswersItsServices() throws Exception {
		Response a = eai("/eai-a", "merge.a.square", "{\"x\":5}");
		assertEquals(200, a.status(), a.body());
		// 5 squared gives 25.
		assertTrue(a.body().contains("25"), a.body());
		Response b = eai("/eai-b", "merge.b.hello", "{\"name\":\"Bo\"}");
		assertEquals(200, b.status(), b.body());
		assertTrue(b.body().contains("Hello, Bo!"), b.body());
	}

	@Test
	void registrationReachesTheEaiServerOncePerApp() throws Exception {
		// The DWEAIAutoRegistration bean is a status string with one line per app: the target app
		// appa first, then the source app appb, joined by the platform line separator.
		assertEquals("appa - done!, " + System.lineSeparator() + "appb - done!", context.getBean("DWEAIAutoRegistration"));
		JsonArray registrations = JsonParser.parseString(HttpClient.newHttpClient().send(HttpRequest.newBuilder(
				URI.create("http://127.0.0.1:18081/registrations")).build(), HttpResponse.BodyHandlers.ofString()).body()).getAsJsonArray();
		assertTrue(registered(registrations, "MergeProdA", "/eai-a", "merge.a.square"), registrations.toString());
		assertTrue(registered(registrations, "MergeProdB", "/eai-b", "merge.b.hello"), registrations.toString());
		// dwMqEnabled is not set in this test, and no dw-mq bean may exist.
		assertFalse(context.containsBean("dw-mq"));
	}

	@Test
	void eaiPropertiesKeepTheConfiguredSettings() {
		assertTrue(context.getBean(DWEAIProperties.class).getAttachAppAuthProperties().isEnabled());
		// A fresh DWEAIProperties with no settings gives only the default sync path, whatever the
		// merged apps above configure.
		EaiExtraMappingPathProvider plain = new DWSourceAppAwarePropertiesProviderAutoConfiguration()
				.eaiControllerExtraMappingPathProvider(new DWEAIProperties());
		assertArrayEquals(new String[] { "/eai/syncProd" }, plain.getExtraSyncProdPaths());
	}
}
