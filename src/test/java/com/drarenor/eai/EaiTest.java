/*
 * Calls the EAI endpoints /eai, /eai/callback and /eai/syncProd through EaiTestSupport and checks
 * both the answers and what the EAI server at EAI_URL received. Fasync calls return only a reqid;
 * awaitResult then polls the server's /results until the result posted back for that reqid shows
 * up with its headers, so the app token and its product exclusion can be checked. The last test
 * changes the shared properties object and restores it in finally.
 */
package com.drarenor.eai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.app.autoconfigure.DWEAIRestfulUrlRegisterAutoConfiguration;
import com.drarenor.app.eai.DWEAIProperties;
import com.google.gson.JsonObject;

import java.util.UUID;

import org.apache.http.HttpResponse;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.test.context.TestPropertySource;

/**
 * The EAI endpoints of the example module's published services (module.properties eai.*), with the
 * EAI stand-in (stubs/EaiStub.java) on 18081 as the EAI server.
 */
@TestPropertySource(properties = {"eaiUrl=" + EaiTestSupport.EAI_URL, "eaiAutoRegistrationEnable=true", "eaiHostProd=eai-test",
		"eaiFasyncTaskPoolEnable=true", "dap.app-auth.auto-attach.eai.enabled=true",
		"iamApToken=app-token-1", "dap.app-auth.auto-attach.eai.exclude=other-prod",
		"eaiSyncProdDoSrvProcessServiceId=example.square", "eaiSyncProdDoSrvTestServiceId=example.hello"})
public class EaiTest extends EaiTestSupport {

	@Test
	void eaiCallAnswersTheServiceResultOrTheErrorForm() throws Exception {
		// example.square squares x, so 7 gives 49, wrapped in the code, message, data answer form.
		Response ok = eai("/eai", "{\"x\":7}", "digi-service", "example.square");
		assertEquals(200, ok.status());
		assertEquals("{\"code\":\"0\",\"message\":\"success\",\"data\":49}", ok.body());

		// An unknown service id answers 500 with code -1 and a message naming the service.
		Response unknown = eai("/eai", "{}", "digi-service", "example.none");
		assertEquals(500, unknown.status());
		assertTrue(unknown.body().contains("\"code\":\"-1\"") && unknown.body().contains("no EAI service example.none"), unknown.body());
	}

	@Test
	void healthCheckAnswersWithoutCallingAService() throws Exception {
		// A health action with an empty body answers UP.
		Response health = eai("/eai", "", "digi-action", "health");
		assertEquals(200, health.status());
		assertTrue(health.body().contains("\"data\":\"UP\""), health.body());
	}

	@Test
	void fasyncCallAnswersAtOnceAndItsResultReachesTheEaiServer() throws Exception {
		String reqId = UUID.randomUUID().toString();
		// With digi-type fasync the call answers only the reqid; the result, 5 squared = 25, is
		// posted to the EAI server later.
		Response accepted = eai("/eai", "{\"x\":5}", "digi-service", "example.square", "digi-type", "fasync", "digi-reqid", reqId);
		assertEquals("{\"code\":\"0\",\"message\":\"success\",\"data\":{\"reqid\":\"" + reqId + "\"}}", accepted.body());
		JsonObject result = awaitResult(reqId);
		assertEquals(25, result.getAsJsonObject("body").get("data").getAsInt());
		// The token from iamApToken is attached to the posted result because auto-attach for EAI
		// is on.
		assertEquals("app-token-1", result.getAsJsonObject("headers").get("digi-app-token").getAsString());
	}

	@Test
	void appAuthIsNotAttachedForAnExcludedProduct() throws Exception {
		String reqId = UUID.randomUUID().toString();
		// other-prod is in the exclude property, so this result must arrive without
		// digi-app-token.
		eai("/eai", "{\"x\":2}", "digi-service", "example.square", "digi-type", "fasync", "digi-reqid", reqId, "digi-prod", "other-prod");
		assertNull(awaitResult(reqId).getAsJsonObject("headers").get("digi-app-token"));
	}

	@Test
	void callbackReachesItsLocatedMethod() throws Exception {
		// The callback answer returns the callback's data "done" as a success.
		Response callback = eai("/eai/callback", "{\"code\":\"0\",\"data\":\"done\"}", "digi-service", "example.received");
		assertEquals("{\"code\":\"0\",\"message\":\"success\",\"data\":\"done\"}", callback.body());
	}

	@Test
	void syncProductRunsTheNamedServices() throws Exception {
		// Without digi-action the process service id applies (example.square, 3 gives 9); with
		// digi-action test the test one does (example.hello).
		assertTrue(eai("/eai/syncProd", "{\"x\":3}").body().contains("\"data\":9"));
		assertTrue(eai("/eai/syncProd", "{\"name\":\"Ann\"}", "digi-action", "test").body().contains("\"data\":\"Hello, Ann!\""));
	}

	@Test
	void autoRegistrationLeavesServiceIdsAndHostAtTheEaiServer() throws Exception {
		// The EAI server's /registrations lists what auto-registration sent at start: the
		// eaiHostProd value and the published service ids.
		String registrations = stub("/registrations");
		assertTrue(registrations.contains("\"prod\":\"eai-test\"") && registrations.contains("example.square")
				&& registrations.contains("example.received"), registrations);
	}

	@Autowired
	private AutowireCapableBeanFactory beanFactory;

	@Test
	void aRefusedRegistrationIsLoggedNotThrown() throws Exception {
		// The properties object is shared with the running context, so the path change is undone
		// in finally.
		DWEAIProperties properties = DWEAIProperties.getProperties();
		properties.setServerRegisterServicePath("/refuse");
		try {
			// createBean builds a fresh autowired instance so autoRegister can be called directly;
			// the test expects the 404 response back instead of an exception.
			DWEAIRestfulUrlRegisterAutoConfiguration registration = beanFactory.createBean(DWEAIRestfulUrlRegisterAutoConfiguration.class);
			assertEquals(404, ((HttpResponse) registration.autoRegister(properties)).getStatusLine().getStatusCode());
		} finally {
			properties.setServerRegisterServicePath("/CROSS/RESTful/regSrv");
		}
	}
}
