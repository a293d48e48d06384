package com.drarenor;

import com.drarenor.module.boot.ModuleBoot;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpHeaders;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Starts the program from ModuleBoot on a random port with the example module (compiled once
 * into modules/example/classes) and calls it over HTTP. Each test class gets its own program,
 * closed after the class, since module contexts are kept statically.
 */
@SpringBootTest(classes = ModuleBoot.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@DirtiesContext
public abstract class AppTestSupport {

	static {
		compile(Path.of("modules/example"));
	}

	@LocalServerPort
	protected int port;

	/** Compiles module/src into module/classes, with parameter names kept. */
	protected static void compile(Path module) {
		List<String> args = new ArrayList<>(List.of("-parameters", "-cp", System.getProperty("java.class.path"),
				"-d", module.resolve("classes").toString()));
		try (Stream<Path> files = Files.walk(module.resolve("src"))) {
			args.addAll(files.map(Path::toString).filter(name -> name.endsWith(".java")).collect(Collectors.toList()));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0) {
			throw new IllegalStateException("cannot compile " + module);
		}
	}

	/**
	 * The IAM/CAC stand-in for the whole run: token test-token is user u1 of tenant t1, allowed every
	 * service and the API report once; other-token is user u2 of tenant t2, allowed nothing;
	 * api-token (u3 of t3) may call every service but no API; tenant-token (u4 of t4) has user but
	 * no tenant permission.
	 */
	protected static final int IAM_PORT = startIamStub("token.test-token=u1@t1", "user.u1=*", "tenant.t1=*", "api.t1=report",
			"count.t1.report=1", "token.other-token=u2@t2", "token.api-token=u3@t3", "user.u3=*", "tenant.t3=*", "token.tenant-token=u4@t4", "user.u4=*");

	@DynamicPropertySource
	static void iamUrls(DynamicPropertyRegistry registry) {
		registry.add("iamUrl", () -> "http://127.0.0.1:" + IAM_PORT);
		registry.add("cacUrl", () -> "http://127.0.0.1:" + IAM_PORT);
	}

	private static int startIamStub(String... settings) {
		try (ServerSocket socket = new ServerSocket(0)) {
			int port = socket.getLocalPort();
			List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
					"stubs/IamStub.java", String.valueOf(port)));
			command.addAll(List.of(settings));
			Process stub = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File("target/iam-stub-test.log")).start();
			Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
			for (int i = 0; i < 300; i++) {
				try (Socket probe = new Socket("127.0.0.1", port)) {
					return port;
				} catch (IOException e) {
					Thread.sleep(100);
				}
			}
			throw new IllegalStateException("IamStub did not start");
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Posts with the token test-token and the given headers: name, value, name, value... */
	protected Response post(String path, String json, String... headers) throws Exception {
		List<String> all = new ArrayList<>(List.of("token", "test-token"));
		all.addAll(List.of(headers));
		return send("POST", path, json, all.toArray(new String[0]));
	}

	protected Response get(String path) throws Exception {
		return send("GET", path, null, "token", "test-token");
	}

	/** Sends with the given header name/value pairs only. */
	protected Response send(String method, String path, String json, String... headers) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
				.method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
		if (json != null) {
			request.header("Content-Type", "application/json");
		}
		if (headers.length > 0) {
			request.headers(headers);
		}
		HttpResponse<String> response = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
		return new Response(response.statusCode(), response.body(), response.headers());
	}

	public record Response(int status, String body, HttpHeaders headers) {

		public Response(int status, String body) {
			this(status, body, null);
		}
	}
}
