/*
 * Plain holder read by DWTomcat; nothing is validated here, so a non-numeric number setting fails
 * only when DWTomcat parses it.
 */
package com.drarenor.gateway.server;

/**
 * Tomcat settings, each kept as the raw string it was configured with; null keeps Tomcat's default.
 */
public class DWTomcatProperties {

	private String port;
	/**
	 * Must parse as an int, like port, maxConnections and both thread counts.
	 */
	private String acceptCount;
	private String maxConnections;
	private String minSpareThreads;
	/**
	 * maxThreads and minSpareThreads bound the connector's request-processing thread pool.
	 */
	private String maxThreads;
	/**
	 * The two relaxed settings take a string of characters, not a number, and are passed unparsed
	 * as the connector property of the same name.
	 */
	private String relaxedPathChars;
	private String relaxedQueryChars;

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getAcceptCount() {
		return acceptCount;
	}

	public void setAcceptCount(String acceptCount) {
		this.acceptCount = acceptCount;
	}

	public String getMaxConnections() {
		return maxConnections;
	}

	public void setMaxConnections(String maxConnections) {
		this.maxConnections = maxConnections;
	}

	public String getMinSpareThreads() {
		return minSpareThreads;
	}

	public void setMinSpareThreads(String minSpareThreads) {
		this.minSpareThreads = minSpareThreads;
	}

	public String getMaxThreads() {
		return maxThreads;
	}

	public void setMaxThreads(String maxThreads) {
		this.maxThreads = maxThreads;
	}

	public String getRelaxedPathChars() {
		return relaxedPathChars;
	}

	public void setRelaxedPathChars(String relaxedPathChars) {
		this.relaxedPathChars = relaxedPathChars;
	}

	public String getRelaxedQueryChars() {
		return relaxedQueryChars;
	}

	public void setRelaxedQueryChars(String relaxedQueryChars) {
		this.relaxedQueryChars = relaxedQueryChars;
	}
}
