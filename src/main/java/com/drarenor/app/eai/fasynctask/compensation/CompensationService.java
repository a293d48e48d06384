/*
 * Recovers asynchronous EAI tasks whose owning instance is no longer live. Under a non-blocking
 * per-app Redisson lock it takes the live instance ids and asks the task store for this app's
 * tasks that are not done and belong to other instances. Each one either has its stored result
 * posted through the EAI callback or has its stored request replayed against this instance's own
 * EAI endpoint, and is then marked done. The same live list is finally passed to
 * removeGoneInstances.
 */
package com.drarenor.app.eai.fasynctask.compensation;

import com.drarenor.app.eai.DWEAIProperties;
import com.drarenor.app.eai.fasynctask.FasyncTaskService;
import com.drarenor.app.eai.serviceinstance.ServiceInstanceService;
import com.drarenor.gateway.service.eai.EaiService;
import com.drarenor.http.client.DWHttpClient;
import com.drarenor.http.client.DWRequestOption;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.bson.Document;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.core.env.Environment;

/**
 * Finishes the fasync tasks left unfinished by instances of this app that are gone: a task whose
 * result was ready has it sent to the EAI server, any other is run again through this instance's
 * EAI service path. A Redisson lock lets one instance do it at a time.
 */
public class CompensationService {

	private static Log log = LogFactory.getLog(CompensationService.class);

	private final Environment environment;
	private final ServiceInstanceService serviceInstanceService;
	private final FasyncTaskService fasyncTaskService;
	private final DWEAIProperties eaiProperties;
	private final DWHttpClient httpClient;
	private final RedissonClient redisson;

	public CompensationService(Environment environment, ServiceInstanceService serviceInstanceService,
			FasyncTaskService fasyncTaskService, DWEAIProperties eaiProperties, DWHttpClient httpClient,
			RedissonClient redisson) {
		this.environment = environment;
		this.serviceInstanceService = serviceInstanceService;
		this.fasyncTaskService = fasyncTaskService;
		this.eaiProperties = eaiProperties;
		this.httpClient = httpClient;
		this.redisson = redisson;
	}

	public void compensate() {
		RLock lock = redisson.getLock("dw-eai-fasync-compensation:" + serviceInstanceService.getAppId());
		// tryLock with no wait returns false at once if another instance holds the lock, so a
		// concurrent call skips the whole run instead of queuing.
		if (!lock.tryLock()) {
			log.info("EAI fasync task compensation is run by another instance.");
			return;
		}
		try {
			// Read once, so the task query and the final removal work on the same snapshot of live
			// instances.
			List<String> live = serviceInstanceService.getLiveInstanceIds();
			for (Document task : fasyncTaskService.findUnfinished(live)) {
				String id = task.getObjectId("_id").toHexString();
				try {
					Map<String, String> headers = new HashMap<>();
					// Headers are stored as a subdocument; String.valueOf turns each value back
					// into text for the request.
					task.get("headers", Document.class).forEach((name, value) -> headers.put(name, String.valueOf(value)));
					// A task whose result is already stored is only delivered; any other state,
					// running included, is replayed from its stored body.
					if (FasyncTaskService.STATE_FINISHED.equals(task.getString("state")))
						EaiService.callback(httpClient, headers, task.getString("result"));
					else
						rerun(headers, task.getString("body"));
					// Marked done only after delivery or replay returns without throwing; a
					// failure leaves the task for the next run.
					fasyncTaskService.done(id);
					log.info("EAI fasync task " + id + " compensated.");
				} catch (Exception e) {
					log.error("EAI fasync task " + id + " compensation failed!", e);
				}
			}
			serviceInstanceService.removeGoneInstances(live);
		} finally {
			// In finally so an exception from the lookup or removal still frees the lock; this is
			// reached only after tryLock succeeded.
			lock.unlock();
		}
	}

	private void rerun(Map<String, String> headers, String body) throws Exception {
		// Targets the port this server listens on, read from local.server.port, followed by the
		// context path and EAI service path.
		HttpPost post = new HttpPost("http://127.0.0.1:" + environment.getProperty("local.server.port")
				+ eaiProperties.getContextPath() + eaiProperties.getRestfulServicePath());
		headers.forEach(post::setHeader);
		// These stored headers describe the original request; removing them lets the client set
		// values that fit the new body and target.
		for (String name : new String[] {"Content-Length", "Transfer-Encoding", "Host"})
			post.removeHeaders(name);
		post.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON));
		// Consuming the entity releases the connection; the response content itself is not used.
		EntityUtils.consume(httpClient.execute(post, new DWRequestOption(true)).getEntity());
	}
}
