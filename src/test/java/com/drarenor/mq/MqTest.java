package com.drarenor.mq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.AppTestSupport;
import com.drarenor.app.container.DWContainerContext;
import com.drarenor.app.serviceclient.mq.DWMq;
import com.drarenor.app.serviceclient.mq.DWMqInfo;

import java.io.IOException;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.TestPropertySource;

/** With dwMqEnabled=true and the MQ stand-in (127.0.0.1:18083) the client starts and delivers to module services. */
@ExtendWith(OutputCaptureExtension.class)
@TestPropertySource(properties = { "dwMqEnabled=true", "appId=mqapp", "dwMqBasic=bXE6bXE=", "dwMqHost=127.0.0.1", "dwMqPort=18083" })
class MqTest extends AppTestSupport {

	@Autowired
	private ApplicationContext context;

	@Test
	void publishedMessagesReachTheModuleService(CapturedOutput output) throws Exception {
		// dw-mq is the client the application starts for appId mqapp. publish names the module,
		// the service, the method and the parameters.
		DWMq mq = context.getBean("dw-mq", DWMq.class);
		mq.publish("example", "IExampleService", "square", Map.of("x", 3));
		mq.publish("example", "IExampleService", "square", Map.of("x", 4));
		// The loop waits up to 10 seconds and ends quietly at the deadline; the asserts below then
		// report which answer is missing.
		long end = System.currentTimeMillis() + 10000;
		while (!output.getAll().contains("square answered 16") && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertTrue(output.getAll().contains("IExampleService.square answered 9"), output.getAll());
		assertTrue(output.getAll().contains("IExampleService.square answered 16"));
		// Splitting on the start line gives one more piece than there are occurrences, so this
		// asserts that the client started exactly once. For example, one occurrence gives two
		// pieces.
		assertEquals(1, output.getAll().split("MQ client of app mqapp started").length - 1);
		// dap.multiple-app-env is not set here, and this bean processor must not exist.
		assertFalse(context.containsBean("dw-source-app-aware-properties-bean-processor"));
	}

	@Test
	void wrongBasicIsRefusedAndLogged(CapturedOutput output) throws Exception {
		// This second client is built by hand for the app refused, with basic credentials other
		// than the configured dwMqBasic, and it is not registered as a bean.
		DWMq mq = new DWMq(context.getBean(DWContainerContext.class), "refused", new DWMqInfo("d3Jvbmc6d3Jvbmc=", "http", "127.0.0.1", "18083"));
		// The refusal is checked only through the log, so start is expected to return without
		// throwing.
		mq.start();
		long end = System.currentTimeMillis() + 5000;
		while (!output.getAll().contains("MQ server refused the client of app refused: 401") && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertTrue(output.getAll().contains("MQ server refused the client of app refused: 401"), output.getAll());
		// After the refusal, a publish from this client has to fail with IOException.
		assertThrows(IOException.class, () -> mq.publish("example", "IExampleService", "square", Map.of("x", 1)));
	}
}
