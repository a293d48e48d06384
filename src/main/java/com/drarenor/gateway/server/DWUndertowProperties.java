/*
 * Holder read by DWUndertow; the values are already Integers, so unlike the Tomcat settings
 * nothing is parsed.
 */
package com.drarenor.gateway.server;

/**
 * Undertow settings; null keeps Undertow's default.
 */
public class DWUndertowProperties {

	private Integer port;
	/**
	 * Threads handling non-blocking I/O, as opposed to workerThreads, which run blocking work.
	 */
	private Integer ioThreads;
	private Integer workerThreads;

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public Integer getIoThreads() {
		return ioThreads;
	}

	public void setIoThreads(Integer ioThreads) {
		this.ioThreads = ioThreads;
	}

	public Integer getWorkerThreads() {
		return workerThreads;
	}

	public void setWorkerThreads(Integer workerThreads) {
		this.workerThreads = workerThreads;
	}
}
