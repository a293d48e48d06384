/*
 * Sends a relay call to the example service with a service-chain header and several digi headers,
 * then checks what reached a local HTTP server and a RabbitMQ listener on queue chain-test. The
 * chain id svc-b of this program is appended to the incoming chain, and only the headers listed
 * under auto-attach are passed on. A second call without a chain checks where a new chain starts
 * and what the listener sees for it.
 */
package com.drarenor.app.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarenor.AppTestSupport;
import com.drarenor.app.service.utils.DWServiceChainUtils;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.TestPropertySource;

/** Chain and auto-attached headers pass from a service call to its HTTP request and AMQP message. */
@Import(ServiceChainTest.Receiver.class)
@TestPropertySource(properties = {"dwServiceChainEnabled=true", "dap.service-chain.auto-attach.enabled=true",
		"dap.service-chain.auto-attach.headers=digi-json-view,digi-locale", "dwServiceChainCustomId=svc-b", "spring.rabbitmq.host=127.0.0.1"})
class ServiceChainTest extends AppTestSupport {

	// Capacity 5; each consumed message adds the chain it carried and the request header map of
	// the service context on the listener thread.
	static final BlockingQueue<List<Object>> received = new ArrayBlockingQueue<>(5);

	static class Receiver {

		@Bean
		Queue chainQueue() {
			// Non-durable, non-exclusive and auto-delete, so the queue goes away once its listener
			// does.
			return new Queue("chain-test", false, false, true);
		}

		@RabbitListener(queues = "chain-test")
		void onMessage(String body) {
			received.add(List.of(DWServiceChainUtils.getReceivedChain(), DWServiceContext.getContext().getRequestHeader()));
		}
	}

	@Test
	void serviceCallPassesChainAndHeadersOnAndMessageRestoresThem() throws Exception {
		// Holds the request headers of one outbound call; each is polled before the next relay is
		// sent.
		BlockingQueue<Headers> next = new ArrayBlockingQueue<>(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			next.add(exchange.getRequestHeaders());
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/next";
			// Headers as name, value pairs: the incoming chain svc-a, a listed header in mixed
			// case, and digi-other, which is not in the auto-attach list.
			Response response = post("/restful/service/example/IExampleService/relay",
					"{\"url\":\"" + url + "\",\"queue\":\"chain-test\"}",
					"digi-service-chain", "svc-a", "Digi-Json-View", "compact", "digi-other", "x");
			assertEquals(200, response.status(), response.body());
			Headers headers = next.poll(10, TimeUnit.SECONDS);
			// svc-a->svc-b is the incoming chain with this program's custom id appended.
			assertEquals("svc-a->svc-b", headers.getFirst("digi-service-chain"));
			assertEquals("compact", headers.getFirst("digi-json-view"));
			// digi-other isn't listed and digi-locale was never sent, so neither reaches the next
			// server.
			assertEquals(null, headers.getFirst("digi-other"));
			assertEquals(null, headers.getFirst("digi-locale"));
			List<Object> message = received.poll(10, TimeUnit.SECONDS);
			assertEquals("svc-a->svc-b", message.get(0));
			// The second element is the request header map the listener saw.
			Map<?, ?> restored = (Map<?, ?>) message.get(1);
			assertEquals("compact", restored.get("digi-json-view"));
			assertEquals(null, restored.get("digi-other"));
			// a call that brings no chain starts one; the next message gets a fresh context
			post("/restful/service/example/IExampleService/relay", "{\"url\":\"" + url + "\",\"queue\":\"chain-test\"}");
			// With no incoming chain, the outbound chain is this program's id alone.
			assertEquals("svc-b", next.poll(10, TimeUnit.SECONDS).getFirst("digi-service-chain"));
			message = received.poll(10, TimeUnit.SECONDS);
			assertEquals("svc-b", message.get(0));
			assertEquals(null, ((Map<?, ?>) message.get(1)).get("digi-json-view"));
		} finally {
			server.stop(0);
		}
	}
}
