/*
 * Customizes the embedded Undertow factory: the port is set at once, and the thread counts go
 * through a builder customizer that applies only non-null values when the server is built.
 */
package com.drarenor.gateway.server;

import org.springframework.boot.web.embedded.undertow.UndertowServletWebServerFactory;

/**
 * Undertow servlet web server factory configured from DWUndertowProperties.
 */
public class DWUndertow extends UndertowServletWebServerFactory {

	public DWUndertow(DWUndertowProperties properties) {
		if (properties.getPort() != null) {
			setPort(properties.getPort());
		}
		addBuilderCustomizers(builder -> {
			if (properties.getIoThreads() != null) {
				builder.setIoThreads(properties.getIoThreads());
			}
			if (properties.getWorkerThreads() != null) {
				builder.setWorkerThreads(properties.getWorkerThreads());
			}
		});
	}
}
