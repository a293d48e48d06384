/*
 * Plain bean of MQTT connection and publish settings, plus one static slot holding the instance
 * that code without a reference reads through getProperties(). The bean does no validation or
 * defaulting: each field keeps its Java default (null, false or 0) until its setter is called, and
 * setters store values as given.
 */
package com.drarenor.app.iot.mqtt;

/**
 * MQTT settings; the instance set by setProperties serves static callers.
 */
public class DWMqttProperties {

	/**
	 * Shared instance; null until setProperties is called, and each call replaces it for every
	 * later getProperties caller.
	 */
	private static DWMqttProperties properties;

	private String host;
	private String username;
	private String password;
	private boolean autoReconnect;
	private boolean cleanSession;
	private boolean topicRetained;
	private String clientId;
	private int connectTimeout;
	/**
	 * Stored without a range check, so any int set here is exactly what getTopicQos returns.
	 */
	private int topicQos;
	private long waitForCompletion;

	public static DWMqttProperties getProperties() {
		return properties;
	}

	public static void setProperties(DWMqttProperties properties) {
		DWMqttProperties.properties = properties;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isAutoReconnect() {
		return autoReconnect;
	}

	public void setAutoReconnect(boolean autoReconnect) {
		this.autoReconnect = autoReconnect;
	}

	public boolean isCleanSession() {
		return cleanSession;
	}

	public void setCleanSession(boolean cleanSession) {
		this.cleanSession = cleanSession;
	}

	public boolean isTopicRetained() {
		return topicRetained;
	}

	public void setTopicRetained(boolean topicRetained) {
		this.topicRetained = topicRetained;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public int getTopicQos() {
		return topicQos;
	}

	public void setTopicQos(int topicQos) {
		this.topicQos = topicQos;
	}

	public long getWaitForCompletion() {
		return waitForCompletion;
	}

	public void setWaitForCompletion(long waitForCompletion) {
		this.waitForCompletion = waitForCompletion;
	}
}
