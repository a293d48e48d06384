/*
 * Customizes the embedded Tomcat factory from string settings, parsing numbers with
 * Integer.parseInt. The port is set at once; the other settings are applied when the connector is
 * customized.
 */
package com.drarenor.gateway.server;

import org.apache.coyote.http11.AbstractHttp11Protocol;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;

/**
 * Tomcat servlet web server factory configured from DWTomcatProperties.
 */
public class DWTomcat extends TomcatServletWebServerFactory {

	public DWTomcat(DWTomcatProperties properties) {
		if (properties.getPort() != null) {
			setPort(Integer.parseInt(properties.getPort()));
		}
		addConnectorCustomizers(connector -> {
			// Pool and queue limits exist only on HTTP/1.1 protocol handlers; other protocols skip
			// them.
			if (connector.getProtocolHandler() instanceof AbstractHttp11Protocol<?> protocol) {
				if (properties.getAcceptCount() != null) {
					protocol.setAcceptCount(Integer.parseInt(properties.getAcceptCount()));
				}
				if (properties.getMaxConnections() != null) {
					protocol.setMaxConnections(Integer.parseInt(properties.getMaxConnections()));
				}
				if (properties.getMinSpareThreads() != null) {
					protocol.setMinSpareThreads(Integer.parseInt(properties.getMinSpareThreads()));
				}
				if (properties.getMaxThreads() != null) {
					protocol.setMaxThreads(Integer.parseInt(properties.getMaxThreads()));
				}
			}
			if (properties.getRelaxedPathChars() != null) {
				// Passed as raw connector properties, so Tomcat accepts the listed characters,
				// e.g. "[]", unencoded in the path or query.
				connector.setProperty("relaxedPathChars", properties.getRelaxedPathChars());
			}
			if (properties.getRelaxedQueryChars() != null) {
				connector.setProperty("relaxedQueryChars", properties.getRelaxedQueryChars());
			}
		});
	}
}
