/*
 * Starts the full program with no database properties and checks that it serves on Tomcat, creates
 * no DataSource bean and reports its actuator health as UP over HTTP.
 */
package com.drarenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.embedded.tomcat.TomcatWebServer;
import org.springframework.boot.web.servlet.context.ServletWebServerApplicationContext;

/** The program starts from ModuleBoot on Tomcat with its auto-configurations and answers HTTP. */
class ModuleBootTest extends AppTestSupport {

	@Autowired
	private ServletWebServerApplicationContext context;

	@Test
	void startsOnTomcatWithoutDataSourceAndAnswers() throws Exception {
		assertInstanceOf(TomcatWebServer.class, context.getWebServer());
		// No spring.datasource properties are set here, so no DataSource bean may exist.
		assertTrue(context.getBeansOfType(DataSource.class).isEmpty());
		// The health check goes over real HTTP on the random port, with the test token header.
		Response health = get("/actuator/health");
		assertEquals(200, health.status());
		assertTrue(health.body().contains("UP"), health.body());
	}
}
