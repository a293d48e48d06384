/*
 * Starts the full program with serverType=undertow and PostgreSQL connection properties, then
 * checks that the embedded server is Undertow, that the DataSource bean is a Druid pool and that
 * actuator health answers 200.
 */
package com.drarenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.alibaba.druid.pool.DruidDataSource;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.embedded.undertow.UndertowServletWebServer;
import org.springframework.boot.web.servlet.context.ServletWebServerApplicationContext;
import org.springframework.test.context.TestPropertySource;

/** serverType=undertow starts Undertow; a database URL brings the Druid DataSource in. */
@TestPropertySource(properties = {"serverType=undertow", "spring.datasource.url=jdbc:postgresql://127.0.0.1:5432/dw",
		"spring.datasource.username=dw", "spring.datasource.password=dw"})
class ModuleBootUndertowTest extends AppTestSupport {

	@Autowired
	private ServletWebServerApplicationContext context;

	// A DataSource bean exists only because the properties give a database URL.
	@Autowired
	private DataSource dataSource;

	@Test
	void startsOnUndertowWithDruidDataSource() throws Exception {
		assertInstanceOf(UndertowServletWebServer.class, context.getWebServer());
		// The pool must be Druid, not Spring Boot's default pool type.
		assertInstanceOf(DruidDataSource.class, dataSource);
		assertEquals(200, get("/actuator/health").status());
	}
}
