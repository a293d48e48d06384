package com.drarenor.app.container.properties;

/**
 * A service group, bound from dap.service.group.&lt;name&gt;.*: url is the program that serves
 * the group's calls.
 */
public class ServiceGroupProperties {

	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
