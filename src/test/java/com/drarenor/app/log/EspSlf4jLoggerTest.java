/*
 * Checks that, with the dynamic ESP logger off, the record of one failing relay call is printed
 * through slf4j to standard output, which OutputCaptureExtension captures.
 */
package com.drarenor.app.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.AppTestSupport;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.test.context.TestPropertySource;

/** With espDapLogIsDynamicLogger=false the records go to the slf4j logger DapESPLog instead of the ESP file. */
@ExtendWith(OutputCaptureExtension.class)
@TestPropertySource(properties = {"espDapLogIsDynamicLogger=false", "dw.log.web.enabled=true", "spring.rabbitmq.host=127.0.0.1"})
class EspSlf4jLoggerTest extends AppTestSupport {

	@Test
	void recordsGoToSlf4jLogger(CapturedOutput output) throws Exception {
		String traceId = "slf4j-" + System.nanoTime();
		// The outbound url points at port 1, and the test expects the relay to answer 500.
		assertEquals(500, post("/restful/service/example/IExampleService/relay", "{\"url\":\"http://127.0.0.1:1/\",\"queue\":\"q\"}", "PtxId", traceId).status());
		// Polls the captured output up to 50 times, 100 ms apart, until the trace id shows up.
		for (int i = 0; i < 50 && !output.getOut().contains(traceId); i++) {
			Thread.sleep(100);
		}
		String line = output.getOut().lines().filter(l -> l.contains(traceId)).findFirst().orElseThrow();
		assertTrue(line.contains("DapESPLog") && line.contains("\"type\":\"web\""), line);
		// Only one captured line may hold the trace id, so no other line for this call is printed.
		assertEquals(1, output.getOut().lines().filter(l -> l.contains(traceId)).count());
	}
}
