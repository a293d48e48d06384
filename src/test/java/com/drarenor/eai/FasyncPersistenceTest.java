/*
 * Tests fasync task persistence in MongoDB, with TestMongoServer started and seeded by static
 * initialisers before the Spring context comes up. The seed is an instance gone-1 with a heartbeat
 * at time 0 and two of its tasks, one finished with a result and one still running; the tests
 * expect the first result to be sent and the second task rerun at start. Tests read the
 * collections directly through DB and poll with awaitState or awaitResult, since tasks advance on
 * background threads.
 */
package com.drarenor.eai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;

import com.drarenor.app.eai.fasynctask.compensation.CompensationService;
import com.drarenor.app.service.alarm.EaiCallbackArarmService;
import com.drarenor.gateway.service.eai.EaiService;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;

import java.net.InetSocketAddress;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.bean.override.mockito.MockitoSpyBean;

/**
 * Fasync persistence in an in-memory MongoDB wire-protocol server (TestMongoServer), with
 * Redis on 6379 for the compensation lock and the EAI stand-in on 18081. Before the start, an
 * instance that is gone left one task whose result was ready and one still running.
 */
@TestPropertySource(properties = {"appId=fasync-test", "eaiUrl=" + EaiTestSupport.EAI_URL, "eaiFasyncTaskPoolEnable=true",
		"dap.eai.fasync-task-pool.persistence.enable=true", "spring.data.redis.host=127.0.0.1",
		"dwMetrics.eaiCallBack.alarm.enable=true", "fasyncMongoUrl=127.0.0.1", "fasyncMongoUser=dw", "fasyncMongoPassword=dw-secret",
		"fasyncMongoDatabaseName=fasync"})
public class FasyncPersistenceTest extends EaiTestSupport {

	// Started when the class loads, before the port supplier below is read.
	static final InetSocketAddress MONGO = TestMongoServer.start(0, "dw", "dw-secret");
	// Random reqids let these seeded tasks be told apart in the EAI server's /results.
	static final String SENT_ID = UUID.randomUUID().toString(), RERUN_ID = UUID.randomUUID().toString();

	// Connects without credentials; TestMongoServer checks only SASL commands, so plain commands
	// go through.
	static final MongoDatabase DB = MongoClients.create("mongodb://127.0.0.1:" + MONGO.getPort()).getDatabase("fasync");

	static {
		// A heartbeat at time 0, the epoch, is older than any live instance's.
		DB.getCollection("eai_service_instance").insertOne(new Document("_id", "gone-1").append("appId", "fasync-test")
				.append("heartbeat", new Date(0)));
		// A finished task holding result data 36, and a running one holding its full request (the
		// square of 7), both owned by gone-1.
		DB.getCollection("eai_fasync_task").insertMany(List.of(
				new Document("appId", "fasync-test").append("instanceId", "gone-1").append("state", "finished")
						.append("headers", new Document("digi-reqid", SENT_ID))
						.append("result", "{\"code\":\"0\",\"message\":\"success\",\"data\":36}"),
				new Document("appId", "fasync-test").append("instanceId", "gone-1").append("state", "running")
						.append("headers", new Document("digi-reqid", RERUN_ID).append("digi-service", "example.square")
								.append("digi-type", "fasync").append("token", "test-token"))
						.append("body", "{\"x\":7}")));
	}

	@DynamicPropertySource
	static void mongo(DynamicPropertyRegistry registry) {
		// The supplier form lets the port be read when the context resolves the property.
		registry.add("fasyncMongoPort", MONGO::getPort);
	}

	@Autowired
	private CompensationService compensationService;

	// The spy keeps the real alarm service but lets the last test verify its call.
	@MockitoSpyBean
	private EaiCallbackArarmService alarmService;

	static Document task(String reqId) {
		return DB.getCollection("eai_fasync_task").find(Filters.eq("headers.digi-reqid", reqId)).first();
	}

	/** The task's state once it is the given one, waiting up to 10 s. */
	static String awaitState(String reqId, String state) throws Exception {
		// Up to 100 checks, 100 ms apart; it then returns whatever state the task has, so a
		// timeout shows up as a failed comparison.
		for (int i = 0; i < 100 && (task(reqId) == null || !state.equals(task(reqId).getString("state"))); i++)
			Thread.sleep(100);
		return task(reqId).getString("state");
	}

	@Test
	void theRunningInstanceIsInMongo() {
		Document instance = DB.getCollection("eai_service_instance").find(Filters.eq("appId", "fasync-test")).first();
		// The instance document stores the port as a string.
		assertEquals(String.valueOf(port), instance.getString("port"));
	}

	@Test
	void aFasyncCallLeavesATaskThatEndsDone() throws Exception {
		String reqId = UUID.randomUUID().toString();
		eai("/eai", "{\"x\":3}", "digi-service", "example.square", "digi-type", "fasync", "digi-reqid", reqId);
		assertEquals("done", awaitState(reqId, "done"));
		assertEquals("{\"code\":\"0\",\"message\":\"success\",\"data\":9}", task(reqId).getString("result"));
	}

	@Test
	void theTasksOfAGoneInstanceAreFinishedAtStartOnce() throws Exception {
		// The finished task's stored result, 36, is posted as is; the running task is rerun,
		// giving 7 squared = 49.
		assertEquals(36, awaitResult(SENT_ID).getAsJsonObject("body").get("data").getAsInt());
		assertEquals(49, awaitResult(RERUN_ID).getAsJsonObject("body").get("data").getAsInt());
		assertEquals("done", awaitState(SENT_ID, "done"));
		// A second compensation pass must not post SENT_ID again.
		compensationService.compensate();
		// Splitting with limit -1 keeps trailing pieces, so the piece count minus one is the
		// number of times SENT_ID occurs in /results.
		assertEquals(1, stub("/results").split(SENT_ID, -1).length - 1);
		assertEquals(0, DB.getCollection("eai_service_instance").countDocuments(Filters.eq("_id", "gone-1")));
	}

	@Test
	void aFailedCallbackRaisesTheAlarm() throws Exception {
		String reqId = UUID.randomUUID().toString();
		// The test expects posting to port 1 to fail and the alarm to name that url; finally
		// restores EAI_URL for the other tests.
		EaiService.setEaiUrl("http://127.0.0.1:1");
		try {
			eai("/eai", "{\"x\":4}", "digi-service", "example.square", "digi-type", "fasync", "digi-reqid", reqId);
			// timeout(10000) waits up to 10 s for the background callback.
			verify(alarmService, timeout(10000)).alarm(eq(reqId), eq("http://127.0.0.1:1"), any());
		} finally {
			EaiService.setEaiUrl(EAI_URL);
		}
		// A task whose callback failed ends in state finished, not done.
		assertEquals("finished", awaitState(reqId, "finished"));
	}
}
