/*
 * Talks to the MQ server over HTTP at {url}/queues/{appId}. publish POSTs a JSON message, and a
 * daemon thread started by start GETs from the same queue again and again, resolving and invoking
 * each returned message through the DWContainerContext. The running flag is shared between the
 * caller thread and that thread, so close stops the loop once the current request returns.
 */
package com.drarenor.app.serviceclient.mq;

import com.drarenor.app.container.DWContainerContext;
import com.drarenor.app.container.DWHeader;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The program's client of the MQ server ("dw-mq"). A message names a module service method and its
 * parameters: {"module":..,"service":..,"method":..,"parameters":{..}}. publish queues one for this app
 * on the server; once started, the client takes this app's messages from the server and calls the
 * service the container resolves for each.
 */
public class DWMq {

	private static final Log log = LogFactory.getLog(DWMq.class);

	private final DWContainerContext containerContext;
	private final String appId;
	private final DWMqInfo mqInfo;
	/**
	 * A single HttpClient is used both for publishing and by the subscriber thread.
	 */
	private final HttpClient client = HttpClient.newHttpClient();
	private final Gson gson = new Gson();
	/**
	 * Volatile so that a close() from another thread is seen by the subscriber loop.
	 */
	private volatile boolean running;

	public DWMq(DWContainerContext containerContext, String appId, DWMqInfo mqInfo) {
		this.containerContext = containerContext;
		this.appId = appId;
		this.mqInfo = mqInfo;
	}

	public void publish(String moduleName, String serviceName, String methodName, Map<String, Object> parameters)
			throws IOException, InterruptedException {
		Map<String, Object> message = new HashMap<>();
		message.put("module", moduleName);
		message.put("service", serviceName);
		message.put("method", methodName);
		message.put("parameters", parameters);
		// The body is the JSON map built above; it uses the same queue URL and Authorization
		// header as subscribing.
		HttpResponse<String> response = client.send(queueRequest().POST(HttpRequest.BodyPublishers.ofString(gson.toJson(message))).build(),
				HttpResponse.BodyHandlers.ofString());
		// Any status other than 200, including 204, counts as a refusal and is reported with the
		// server's response body.
		if (response.statusCode() != 200) {
			throw new IOException("MQ server refused the message: " + response.statusCode() + " " + response.body());
		}
	}

	/**
	 * Subscribes to this app's queue on a daemon thread.
	 */
	public void start() {
		running = true;
		// The thread name carries the app id, e.g. "dw-mq-app1".
		Thread thread = new Thread(this::subscribe, "dw-mq-" + appId);
		// A daemon thread, so the loop does not keep the JVM running at shutdown.
		thread.setDaemon(true);
		thread.start();
		log.info(String.format("MQ client of app %s started, server %s", appId, mqInfo.getUrl()));
	}

	/**
	 * Stops subscribing; the context calls it on shutdown.
	 */
	public void close() {
		// Only clears the flag; a GET already in progress completes before the loop checks it.
		running = false;
	}

	private void subscribe() {
		try {
			while (running) {
				HttpResponse<String> response;
				try {
					// One GET per pass, with no pause between passes while the server keeps
					// answering.
					response = client.send(queueRequest().GET().build(), HttpResponse.BodyHandlers.ofString());
				} catch (IOException e) {
					// When the server cannot be reached, the loop waits one second and retries for
					// as long as it is running.
					log.error("MQ server not reachable: " + e.getMessage());
					Thread.sleep(1000);
					continue;
				}
				// A 200 response carries one message; a 204 means the queue is empty, and the loop
				// asks again.
				if (response.statusCode() == 200) {
					deliver(response.body());
				} else if (response.statusCode() != 204) {
					log.error(String.format("MQ server refused the client of app %s: %d %s", appId, response.statusCode(), response.body()));
					// Any other status, e.g. 401, ends the subscription, and it only resumes after
					// another call to start.
					running = false;
				}
			}
		} catch (InterruptedException e) {
			// An interrupt during a send or the sleep ends the loop.
			running = false;
		}
	}

	@SuppressWarnings("unchecked")
	private void deliver(String body) {
		try {
			// Gson reads JSON numbers into a Map as Double, so an integer parameter 5 arrives as
			// 5.0.
			Map<String, Object> message = gson.fromJson(body, Map.class);
			// A message without parameters gets an empty map.
			Map<String, Object> parameters = (Map<String, Object>) message.getOrDefault("parameters", new HashMap<>());
			DWHeader header = containerContext.getHeader((String) message.get("module"), (String) message.get("service"),
					(String) message.get("method"), parameters);
			// The same parameters map is used both to resolve the header and to invoke it.
			Object result = containerContext.invoke(header, parameters);
			log.info(String.format("MQ message of app %s: %s.%s answered %s", appId, header.getServiceName(), header.getMethodName(), result));
		} catch (Exception e) {
			// A failing message is logged with its body and dropped; the loop continues with the
			// next one.
			log.error("MQ message failed: " + body, e);
		}
	}

	private HttpRequest.Builder queueRequest() {
		return HttpRequest.newBuilder(URI.create(mqInfo.getUrl() + "/queues/" + appId))
				.header("Authorization", "Basic " + mqInfo.getBasic());
	}
}
