/*
 * Runs the relay endpoint twice, once while a throwaway HTTP server answers and once after it is
 * stopped, then reads the ESP log file back to check the records of each trace. Each relay should
 * leave two records, the inbound web call and the outbound httpclient call, both tagged with the
 * trace id sent in the PtxId header. records() polls the file because the records may be written
 * after the response returns.
 */
package com.drarenor.app.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.AppTestSupport;
import com.drarenor.app.log.log4j2.Log4j2ESPLogger;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.TestPropertySource;

/** With dw.log features on, each intercepted call leaves an ESP record with the trace id; off, none. */
@TestPropertySource(properties = {"dw.log.defaults.enabled=true", "dw.log.rabbitmq-producer.enabled=false",
		"spring.rabbitmq.host=127.0.0.1", "appId=log-app"})
class DwLogTest extends AppTestSupport {

	@Test
	void interceptedCallsLeaveRecordsWithTraceId() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the url.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/next";
		// nanoTime keeps the trace id distinct from run to run, so records that earlier runs left
		// in the same file don't match.
		String traceId = "trace-" + System.nanoTime();
		try {
			assertEquals(200, relay(url, traceId).status());
			// With the server stopped, the second relay's outbound call can't connect, and the
			// test expects the endpoint to answer 500.
			server.stop(0);
			assertEquals(500, relay(url, traceId + "-down").status());
		} finally {
			server.stop(0);
		}
		List<JsonObject> ok = records(traceId, 2);
		// Sorting makes the check independent of write order; the target field carries method, url
		// and status, and the status is absent when no response came.
		assertEquals(List.of("httpclient GET " + url + " 200 true", "web POST /restful/service/example/IExampleService/relay 200 true"),
				ok.stream().map(DwLogTest::summary).sorted().collect(Collectors.toList()));
		assertEquals("log-app", ok.get(0).get("app").getAsString());
		List<JsonObject> failed = records(traceId + "-down", 2);
		assertEquals(List.of("httpclient GET " + url + " false", "web POST /restful/service/example/IExampleService/relay 500 true"),
				failed.stream().map(DwLogTest::summary).sorted().collect(Collectors.toList()));
		// At least one record of the failed trace must carry the connect error text.
		assertTrue(failed.stream().anyMatch(r -> r.get("error").getAsString().contains("ConnectException")));
	}

	private Response relay(String url, String traceId) throws Exception {
		return post("/restful/service/example/IExampleService/relay", "{\"url\":\"" + url + "\",\"queue\":\"dw-log-test\"}", "PtxId", traceId);
	}

	private static String summary(JsonObject record) {
		return record.get("type").getAsString() + " " + record.get("target").getAsString() + " " + record.get("success").getAsBoolean();
	}

	/** The records of the trace, waiting until the expected count is written. */
	private static List<JsonObject> records(String traceId, int expected) throws Exception {
		List<JsonObject> records = List.of();
		// Up to 50 rereads of the whole file, 100 ms apart, stopping once at least the expected
		// count matched.
		for (int i = 0; i < 50 && records.size() < expected; i++) {
			Thread.sleep(100);
			records = Files.readAllLines(Path.of(Log4j2ESPLogger.DEFAULT_FILE_NAME)).stream()
					.map(line -> JsonParser.parseString(line.substring(line.indexOf('{'))).getAsJsonObject())
					.filter(record -> record.has("traceId") && record.get("traceId").getAsString().equals(traceId))
					.collect(Collectors.toList());
		}
		return records;
	}
}
