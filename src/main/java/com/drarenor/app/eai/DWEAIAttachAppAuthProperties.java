/*
 * Mutable settings for attaching app credentials to EAI requests: an on switch, a callback option,
 * a set of excluded product ids, and the token and secret themselves.
 */
package com.drarenor.app.eai;

import java.util.Collections;
import java.util.Set;

/**
 * Whether requests to the EAI server carry the app token and secret, and for which products not.
 */
public class DWEAIAttachAppAuthProperties {

	private boolean enabled;
	private boolean excludeCallback;
	/**
	 * Starts as an empty immutable set, so isExclude answers false before any setter runs; a later
	 * set replaces it whole.
	 */
	private Set<String> excludeProdSet = Collections.emptySet();
	private String appToken;
	private String appSecret;

	/**
	 * True only when the id is in the exclusion set, which by default matches nothing.
	 */
	public boolean isExclude(String appId) {
		return getExcludeProdSet().contains(appId);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isExcludeCallback() {
		return excludeCallback;
	}

	public void setExcludeCallback(boolean excludeCallback) {
		this.excludeCallback = excludeCallback;
	}

	public Set<String> getExcludeProdSet() {
		return excludeProdSet;
	}

	public void setExcludeProdSet(Set<String> excludeProdSet) {
		this.excludeProdSet = excludeProdSet;
	}

	public String getAppToken() {
		return appToken;
	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}
}
