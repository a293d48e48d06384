package com.drarenor.app.serviceclient.mq;

/**
 * Where the MQ server is and the basic credential (base64 of user:password) it accepts.
 */
public class DWMqInfo {

	private final String basic;
	private final String protocol;
	private final String host;
	private final String port;

	public DWMqInfo(String basic, String protocol, String host, String port) {
		this.basic = basic;
		this.protocol = protocol;
		this.host = host;
		this.port = port;
	}

	public String getBasic() {
		return basic;
	}

	/**
	 * e.g. "http://127.0.0.1:8161".
	 */
	public String getUrl() {
		return protocol + "://" + host + ":" + port;
	}
}
