/*
 * Checks the fasync MongoDB settings outside the shared test context. A start with a url but no
 * port must fail with a root cause naming the missing property, and a client built from a mock
 * environment must sign in with a user and password holding '@', ':' and '%' against a
 * TestMongoServer on a free port.
 */
package com.drarenor.eai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.drarenor.app.autoconfigure.DWFasyncMongoAutoConfiguration;
import com.drarenor.app.module.spring.DWModuleSpringUtils;
import com.drarenor.module.boot.ModuleBoot;

import com.mongodb.client.MongoClient;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.mock.env.MockEnvironment;

public class FasyncMongoSettingsTest {

	@Test
	void aMongoUrlWithoutPortStopsTheStart() {
		Exception e = assertThrows(Exception.class, () -> SpringApplication.run(ModuleBoot.class, "--server.port=0",
				"--fasyncMongoUrl=127.0.0.1", "--fasyncMongoUser=u", "--fasyncMongoPassword=p", "--fasyncMongoDatabaseName=d"));
		// getRootCause digs through Spring's wrapping exceptions down to the configuration's own
		// message.
		assertEquals("[DWFasyncMongoAutoConfiguration] Property fasyncMongoPort is empty or null", ExceptionUtils.getRootCause(e).getMessage());
		// the failed start ends no JVM here: forget its module registrations for the next test
		DWModuleSpringUtils.stop();
	}

	@Test
	void reservedCharactersInCredentialsSignInThroughTheConnectionString() throws Exception {
		// Port 0 picks a free port; the returned address gives the real one.
		int port = TestMongoServer.start(0, "d@w", "p:w%").getPort();
		MockEnvironment environment = new MockEnvironment().withProperty("fasyncMongoType", "mongodb")
				.withProperty("fasyncMongoCluster", "127.0.0.1:" + port).withProperty("fasyncMongoUser", "d@w")
				.withProperty("fasyncMongoPassword", "p:w%").withProperty("fasyncMongoDatabaseName", "fasync");
		// try-with-resources closes the client; a ping answering ok 1.0 shows that the sign-in
		// through the connection string worked.
		try (MongoClient client = new DWFasyncMongoAutoConfiguration().mongoClient(environment)) {
			assertEquals(1.0, client.getDatabase("fasync").runCommand(new Document("ping", 1)).get("ok"));
		}
	}
}
