package com.drarenor.app.eai.fasynctask;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.springframework.core.env.Environment;

/**
 * Persists each asynchronous (fasync) EAI task in MongoDB: "running" when taken, "finished" when
 * its result is ready, "done" once the result has been sent to the EAI server.
 */
public class FasyncTaskService {

	public static final String STATE_FINISHED = "finished";
	public static final String STATE_DONE = "done";

	private final Environment environment;
	private final MongoCollection<Document> collection;

	public FasyncTaskService(MongoClient mongoClient, Environment environment) {
		this.environment = environment;
		this.collection = mongoClient.getDatabase(environment.getProperty("fasyncMongoDatabaseName", "fasync"))
				.getCollection("eai_fasync_task");
	}

	/**
	 * Records a task taken by the given instance; returns its id.
	 */
	public String create(String instanceId, String serviceId, Map<String, String> headers, String body) {
		ObjectId id = new ObjectId();
		collection.insertOne(new Document("_id", id)
				.append("appId", environment.getProperty("appId"))
				.append("instanceId", instanceId)
				.append("serviceId", serviceId)
				.append("headers", new Document(new HashMap<String, Object>(headers)))
				.append("body", body)
				.append("state", "running")
				.append("createTime", new Date()));
		return id.toHexString();
	}

	public void finish(String id, String result) {
		collection.updateOne(Filters.eq("_id", new ObjectId(id)),
				Updates.combine(Updates.set("state", STATE_FINISHED), Updates.set("result", result), Updates.set("updateTime", new Date())));
	}

	public void done(String id) {
		collection.updateOne(Filters.eq("_id", new ObjectId(id)),
				Updates.combine(Updates.set("state", STATE_DONE), Updates.set("updateTime", new Date())));
	}

	/**
	 * This app's tasks not yet done whose instance is none of the given live ones.
	 */
	public List<Document> findUnfinished(List<String> liveInstanceIds) {
		return collection.find(Filters.and(Filters.eq("appId", environment.getProperty("appId")),
				Filters.ne("state", STATE_DONE), Filters.nin("instanceId", liveInstanceIds))).into(new ArrayList<>());
	}
}
