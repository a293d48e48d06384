/*
 * Chooses and builds the servlet web server factory from flat environment keys: a Tomcat factory
 * when serverType is absent or equals "tomcat", an Undertow factory only when it equals
 * "undertow", and neither for any other value. Each bean reads optional keys, copies only those
 * that are present into a fresh properties object, and passes that object to the factory's
 * constructor. HIGHEST_PRECEDENCE asks Spring Boot to process this auto-configuration ahead of the
 * others.
 */
package com.drarenor.app.autoconfigure.server;

import com.drarenor.gateway.server.DWTomcat;
import com.drarenor.gateway.server.DWTomcatProperties;
import com.drarenor.gateway.server.DWUndertow;
import com.drarenor.gateway.server.DWUndertowProperties;

import org.springframework.boot.autoconfigure.AutoConfigureOrder;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.web.servlet.server.ServletWebServerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.core.env.Environment;

@Configuration
@AutoConfigureOrder(Ordered.HIGHEST_PRECEDENCE)
public class DWServerAutoConfiguration {

	@Bean
	@ConditionalOnProperty(name = "serverType", havingValue = "tomcat", matchIfMissing = true)
	public ServletWebServerFactory tomcatServletContainer(Environment environment) {
		DWTomcatProperties properties =  new DWTomcatProperties();

		// Tomcat values are handed over as raw strings without parsing here, and a key that is
		// absent leaves the properties object's own default in place.
		String port = environment.getProperty("serverPort");
		if (port != null) {
			properties.setPort(port);
		}

		String acceptCount = environment.getProperty("serverTomcatAcceptCount");
		if (acceptCount != null) {

			properties.setAcceptCount(acceptCount);
		}

		String maxConnections = environment.getProperty("serverTomcatMaxConnections");
		if (maxConnections != null) {
			properties.setMaxConnections(maxConnections);
		}

		String minSpareThreads = environment.getProperty("serverTomcatMinSpareThreads");
		if (minSpareThreads != null) {
			properties.setMinSpareThreads(minSpareThreads);
		}

		String maxThreads = environment.getProperty("serverTomcatMaxThreads");
		if (maxThreads != null) {
			properties.setMaxThreads(maxThreads);
		}

		// Both relaxed-character keys are read for Tomcat only; the Undertow bean below ignores
		// them.
		String relaxedPathChars = environment.getProperty("relaxedPathChars");
		if (relaxedPathChars != null) {
			properties.setRelaxedPathChars(relaxedPathChars);
		}

		String relaxedQueryChars = environment.getProperty("relaxedQueryChars");
		if (relaxedQueryChars != null) {
			properties.setRelaxedQueryChars(relaxedQueryChars);
		}

		return new DWTomcat(properties);
	}

	@Bean
	@ConditionalOnProperty(name = "serverType", havingValue = "undertow")
	public ServletWebServerFactory undertowServletContainer(Environment environment) {

		DWUndertowProperties properties =  new DWUndertowProperties();

		String port = environment.getProperty("serverPort");
		if (port != null) {
			// The Undertow port is parsed with Integer.valueOf, so a value such as "80a" throws
			// NumberFormatException and bean creation fails.
			properties.setPort(Integer.valueOf(port));
		}

		// Unlike the flat keys used elsewhere in this class, the Undertow thread counts come from
		// Spring Boot style dotted names, and each is parsed to an Integer.
		String ioThreads = environment.getProperty("server.undertow.io-threads");
		if (ioThreads != null) {
			properties.setIoThreads(Integer.valueOf(ioThreads));
		}

		String workerThreads = environment.getProperty("server.undertow.worker-threads");
		if (workerThreads != null) {
			properties.setWorkerThreads(Integer.valueOf(workerThreads));
		}

		return new DWUndertow(properties);
	}
}
