package com.drarenor.app.eai.serviceinstance;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.Updates;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.springframework.core.env.Environment;

/**
 * Keeps this running instance (app id, host, port) in MongoDB and beats its heartbeat, so that
 * the instances that are gone can be told apart from the running ones.
 */
public class ServiceInstanceService {

	static final long HEARTBEAT_MILLIS = 30000;
	static final long GONE_AFTER_MILLIS = 3 * HEARTBEAT_MILLIS;

	private final String instanceId = UUID.randomUUID().toString();
	private final Environment environment;
	private final MongoCollection<Document> collection;
	private ScheduledExecutorService heartbeat;

	public ServiceInstanceService(Environment environment, MongoClient mongoClient) {
		this.environment = environment;
		this.collection = mongoClient.getDatabase(environment.getProperty("fasyncMongoDatabaseName", "fasync"))
				.getCollection("eai_service_instance");
	}

	public String getInstanceId() {
		return instanceId;
	}

	public String getAppId() {
		return environment.getProperty("appId");
	}

	/**
	 * Records this instance and beats its heartbeat from then on.
	 */
	public void register() throws Exception {
		Document instance = new Document("_id", instanceId)
				.append("appId", getAppId())
				.append("host", environment.getProperty("eaiHostIp", InetAddress.getLocalHost().getHostAddress()))
				.append("port", environment.getProperty("local.server.port", environment.getProperty("server.port", "8080")))
				.append("startTime", new Date())
				.append("heartbeat", new Date());
		collection.replaceOne(Filters.eq("_id", instanceId), instance, new ReplaceOptions().upsert(true));
		heartbeat = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread thread = new Thread(r, "eai-service-instance-heartbeat");
			thread.setDaemon(true);
			return thread;
		});
		heartbeat.scheduleAtFixedRate(() -> collection.updateOne(Filters.eq("_id", instanceId), Updates.set("heartbeat", new Date())),
				HEARTBEAT_MILLIS, HEARTBEAT_MILLIS, TimeUnit.MILLISECONDS);
	}

	/**
	 * Ids of this app's instances whose heartbeat is recent, this one included.
	 */
	public List<String> getLiveInstanceIds() {
		List<String> ids = new ArrayList<>();
		collection.find(Filters.and(Filters.eq("appId", getAppId()),
						Filters.gte("heartbeat", new Date(System.currentTimeMillis() - GONE_AFTER_MILLIS))))
				.forEach(instance -> ids.add(instance.getString("_id")));
		if (!ids.contains(instanceId))
			ids.add(instanceId);
		return ids;
	}

	/**
	 * Drops the records of this app's instances other than the given live ones.
	 */
	public void removeGoneInstances(List<String> liveInstanceIds) {
		collection.deleteMany(Filters.and(Filters.eq("appId", getAppId()), Filters.nin("_id", liveInstanceIds)));
	}
}
