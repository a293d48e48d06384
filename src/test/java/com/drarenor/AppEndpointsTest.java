/*
 * Runs the whole program on a random port with scheduling on and a local HTTP server standing in
 * for the mobile platform, then posts to the app's tenant, initialization and data-permission
 * endpoints and checks their JSON answers. The mobile server is created and started in the static
 * block, before the Spring context, so its port can be handed to the program as mobileUrl. Quartz
 * jobs scheduled by the tests record their runs in the static runs map, keyed by job group, which
 * is what lets the expiry test see one tenant's jobs stop while another's keep going.
 */
package com.drarenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.data.permission.DWRowPermissionElement;
import com.drarenor.utils.DWTenantUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.TriggerBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.TestPropertySource;

/**
 * mobileApiInit must match the context path the stub serves, and tenantColumnname=tsid is what the
 * last test reads back from DWTenantUtils.
 */
@TestPropertySource(properties = {"dwScheduleEnabled=true", "dap.schedule.start-up-after-app-started=true",
		"mobileApiInit=/mobile/init", "tenantColumnname=tsid"})
class AppEndpointsTest extends AppTestSupport {

	/** Stands in for the mobile platform: answers the data it was sent. */
	static final HttpServer mobile;

	static {
		try {
			// Port 0 lets the system pick a free port; an IOException becomes an
			// IllegalStateException, so the class fails to load rather than running with no stub.
			mobile = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		mobile.createContext("/mobile/init", exchange -> {
			// Wraps the raw request body unchanged, e.g. a body {"tenantId":"t1"} is answered as
			// {"received":{"tenantId":"t1"}}.
			byte[] answer = ("{\"received\":" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "}")
					.getBytes(StandardCharsets.UTF_8);
			// The length is the UTF-8 byte count, not the character count, so multi-byte text
			// still gets a correct Content-Length.
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		mobile.start();
	}

	@DynamicPropertySource
	static void mobileUrl(DynamicPropertyRegistry registry) {
		// The supplier reads the port only when the property is resolved, which is after the
		// static block has bound the server.
		registry.add("mobileUrl", () -> "http://127.0.0.1:" + mobile.getAddress().getPort());
	}

	// Shared by every test in the JVM; each key is a job group, which the expiry test sets to a
	// tenant id.
	static final Map<String, AtomicInteger> runs = new ConcurrentHashMap<>();

	public static class CountJob implements Job {
		@Override
		public void execute(JobExecutionContext context) {
			// The first run of a group creates its counter, so a group with no runs yet has no
			// entry at all.
			runs.computeIfAbsent(context.getJobDetail().getKey().getGroup(), group -> new AtomicInteger()).incrementAndGet();
		}
	}

	@Autowired
	Scheduler scheduler;

	// The status is checked first, with the body as the failure message so the server's answer
	// shows; a body that is not a JSON object then fails to parse.
	static JsonObject json(Response response, int status) {
		assertEquals(status, response.status(), response.body());
		return JsonParser.parseString(response.body()).getAsJsonObject();
	}

	static void assertBadRequest(Response response) {
		// Bad input is expected to come back as 400 with the exception's simple name as errorCode.
		assertEquals("IllegalArgumentException", json(response, 400).get("errorCode").getAsString());
	}

	@Test
	void initializeRunsTheEventsInOrderWithTheData() throws Exception {
		JsonObject result = json(post("/api/app/initialize",
				"{\"tenantId\":\"t1\",\"users\":[{\"userId\":\"u1\",\"userName\":\"Ann\"},{\"userId\":\"u2\",\"userName\":\"Bo\"}]}"), 200);
		// Gson keeps JsonObject keys in insertion order, so comparing the key list proves the user
		// sync ran before the mobile event; two users give synced 2.
		assertEquals(List.of("KanbanUserInfoSyncInit", "DWMobileInitializationEvent"), List.copyOf(result.keySet()));
		assertEquals(2, result.getAsJsonObject("KanbanUserInfoSyncInit").get("synced").getAsInt());
		assertEquals("t1", result.getAsJsonObject("DWMobileInitializationEvent").getAsJsonObject("received").get("tenantId").getAsString());

		// Without tenantId the sync reports its error inside its own entry while the mobile event
		// still runs and receives the data.
		result = json(post("/api/app/initialize", "{\"users\":[]}"), 200);
		assertEquals("tenantId is required", result.getAsJsonObject("KanbanUserInfoSyncInit").get("error").getAsString());
		assertTrue(result.getAsJsonObject("DWMobileInitializationEvent").getAsJsonObject("received").has("users"));

		// Both malformed JSON and an empty body must be rejected as bad requests.
		assertBadRequest(post("/api/app/initialize", "{oops"));
		assertBadRequest(post("/api/app/initialize", ""));
	}

	@Test
	void expiredNoticePausesTheTenantsJobsAndRenewNoticeResumesThem() throws Exception {
		for (String tenant : List.of("t1", "t2")) {
			// Both tenants get a job and a trigger named "count", told apart only by group, firing
			// every 50 ms.
			scheduler.scheduleJob(JobBuilder.newJob(CountJob.class).withIdentity("count", tenant).build(),
					TriggerBuilder.newTrigger().withIdentity("count", tenant).startNow()
							.withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInMilliseconds(50).repeatForever()).build());
		}
		// Expiring t1 reports only that tenant's job names, here the single ["count"].
		JsonObject result = json(post("/api/app/tenant/expired/notices", "{\"tenantId\":\"t1\"}"), 200);
		assertEquals("[\"count\"]", result.get("jobs").toString());
		// The first wait gives the jobs time to run before the counts are sampled; over the next
		// 400 ms, about eight intervals, t1 must not move while t2 must.
		Thread.sleep(200);
		int t1 = runs.get("t1").get();
		int t2 = runs.get("t2").get();
		Thread.sleep(400);
		assertEquals(t1, runs.get("t1").get());
		assertTrue(runs.get("t2").get() > t2);

		// Renewing answers paused false, and t1 must count again within the next 400 ms.
		assertFalse(json(post("/api/app/tenant/renew/notices", "{\"tenantId\":\"t1\"}"), 200).get("paused").getAsBoolean());
		Thread.sleep(400);
		assertTrue(runs.get("t1").get() > t1);

		assertBadRequest(post("/api/app/tenant/expired/notices", "{}"));
	}

	@Test
	void datasourceUpdateAppliesTheTenantsSettings() throws Exception {
		// The first update for t1 finds nothing to replace; the second, without a username,
		// replaces it and echoes the new URL.
		JsonObject result = json(post("/api/app/tenant/datasource/update",
				"{\"tenantId\":\"t1\",\"url\":\"jdbc:postgresql://127.0.0.1/dw\",\"username\":\"dw\"}"), 200);
		assertFalse(result.get("replaced").getAsBoolean());
		result = json(post("/api/app/tenant/datasource/update", "{\"tenantId\":\"t1\",\"url\":\"jdbc:postgresql://127.0.0.1/dw2\"}"), 200);
		assertTrue(result.get("replaced").getAsBoolean());
		assertEquals("jdbc:postgresql://127.0.0.1/dw2", result.get("url").getAsString());

		// A URL that is not jdbc and a body that is an array, not an object, are both refused.
		assertBadRequest(post("/api/app/tenant/datasource/update", "{\"tenantId\":\"t1\",\"url\":\"http://127.0.0.1/dw\"}"));
		assertBadRequest(post("/api/app/tenant/datasource/update", "[1]"));
	}

	@Test
	void userAndEmployeeNoticesReachTheModuleServices() throws Exception {
		// Answers are keyed by "example.IExampleService", each value built from the notice's id
		// and tenant.
		assertEquals("u1 joined t1", json(post("/api/app/tenant/user/joined", "{\"tenantId\":\"t1\",\"userId\":\"u1\"}"), 200)
				.get("example.IExampleService").getAsString());
		assertEquals("e9 disabled in t2", json(post("/api/app/tenant/emp/disabled", "{\"tenantId\":\"t2\",\"empId\":\"e9\"}"), 200)
				.get("example.IExampleService").getAsString());
		assertBadRequest(post("/api/app/tenant/user/joined", "{\"userId\":\"u1\"}"));
	}

	@Test
	void dataPermissionAnswersSchemasAndValues() throws Exception {
		// With no schemaId both schemas come back; a known id yields a one-element array and an
		// unknown id a 400.
		Response all = get("/api/permission/data/schemas");
		assertEquals(200, all.status(), all.body());
		assertEquals(2, JsonParser.parseString(all.body()).getAsJsonArray().size());
		JsonElement region = JsonParser.parseString(get("/api/permission/data/schemas?schemaId=region").body());
		assertEquals("[{\"id\":\"region\",\"name\":\"Region\",\"fields\":[\"regionId\",\"regionName\"]}]", region.toString());
		assertBadRequest(get("/api/permission/data/schemas?schemaId=nope"));

		Response values = post("/api/permission/data/values", "{\"schemaId\":\"department\",\"keyword\":\"SE\"}");
		// Neither "Research" nor "Service" contains "SE" in upper case, so the keyword match
		// ignores case.
		assertEquals("[{\"deptId\":\"D02\",\"deptName\":\"Research\"},{\"deptId\":\"D03\",\"deptName\":\"Service\"}]",
				JsonParser.parseString(values.body()).toString());
		// Without a keyword all values of the schema are returned, two for region.
		assertEquals(2, JsonParser.parseString(post("/api/permission/data/values", "{\"schemaId\":\"region\"}").body()).getAsJsonArray().size());
		assertBadRequest(post("/api/permission/data/values", "{}"));
		// An empty body is only checked for its 400 status, not for its errorCode.
		assertEquals(400, post("/api/permission/data/values", "").status());
	}

	@Test
	void rowPermissionElementsDeserializeThroughTheApplicationGson() {
		// A group element carries logic and nested elements; a single value "D01" is read as a
		// one-element list and an array as the whole list.
		DWRowPermissionElement group = DWGsonProvider.getGson().fromJson("{\"logic\":\"or\",\"elements\":["
				+ "{\"field\":\"deptId\",\"operator\":\"=\",\"value\":\"D01\"},{\"field\":\"regionId\",\"operator\":\"in\",\"value\":[\"N\",\"S\"]}]}",
				DWRowPermissionElement.class);
		assertEquals("or", group.getLogic());
		assertEquals(List.of("D01"), group.getElements().get(0).getValues());
		assertEquals(List.of("N", "S"), group.getElements().get(1).getValues());
		// An element with a field but no operator or value must fail with JsonParseException.
		assertThrows(JsonParseException.class, () -> DWGsonProvider.getGson().fromJson("{\"field\":\"deptId\"}", DWRowPermissionElement.class));
	}

	@Test
	void tenantSettingsReachDWTenantUtils() {
		// The property tenantColumnname=tsid has replaced the default "tenantsid".
		assertEquals("tsid", DWTenantUtils.getTenantColumnName());
	}
}
