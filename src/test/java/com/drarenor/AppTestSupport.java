package com.drarenor;

import com.drarenor.module.boot.ModuleBoot;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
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

	/** headers: name, value, name, value... */
	protected Response post(String path, String json, String... headers) throws Exception {
		HttpRequest.Builder request = request(path).header("Content-Type", "application/json");
		for (int i = 0; i < headers.length; i += 2) {
			request.header(headers[i], headers[i + 1]);
		}
		return send(request.POST(HttpRequest.BodyPublishers.ofString(json)));
	}

	protected Response get(String path) throws Exception {
		return send(request(path).GET());
	}

	private HttpRequest.Builder request(String path) {
		return HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path));
	}

	private Response send(HttpRequest.Builder request) throws Exception {
		HttpResponse<String> response = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
		return new Response(response.statusCode(), response.body());
	}

	public record Response(int status, String body) {
	}
}
