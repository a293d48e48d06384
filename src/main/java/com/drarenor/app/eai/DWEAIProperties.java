/*
 * Settings for this program's EAI side: the REST path it serves, the host data it registers, the
 * server it talks to, task-pool options, and two nested groups created with it.
 * getRestfulServicePath joins the base path and optional identifier, and the callback and
 * sync-product paths append fixed suffixes to that result, so changing either part moves all
 * three. A static slot holds one shared instance for callers of getProperties; it is null until
 * setProperties is called.
 */
package com.drarenor.app.eai;

/**
 * EAI endpoint paths and the host data this program registers with the EAI server.
 * The instance built at start-up is also kept statically (getProperties).
 */
public class DWEAIProperties {

	private static DWEAIProperties properties;

	/**
	 * Empty by default so that putting it in front of the service path adds nothing; the
	 * compensation rerun joins it directly before that path.
	 */
	private String contextPath = "";
	/**
	 * Default base path; the identifier, when set, is appended after a slash.
	 */
	private String restfulServiceBasePath = "/eai";
	private String restfulServicePathIdentifier;
	private String hostProd;
	private String hostId;
	private String hostUid;
	private String hostVer;
	/**
	 * Retry times, interval and concurrence are kept as strings and not parsed here.
	 */
	private String hostRetryTimes;
	private String hostRetryInterval;
	private String hostConcurrence;
	private String hostIp;
	private String serverUrl;
	private String serverRegisterServicePath;
	private boolean standardHostProduct;
	private long redisKeyExpireTime;
	private boolean fasyncTaskPoolEnable;
	private int fasyncTaskExecutorServiceThreads;
	private String fasyncTaskExecutorServiceThreadNamePrefix;
	/**
	 * Nested groups are created with the bean and have no setters, so callers change them through
	 * their getters.
	 */
	private DWEAIAttachAppAuthProperties attachAppAuthProperties = new DWEAIAttachAppAuthProperties();
	private DWEAISyncProdProperties syncProdProperties = new DWEAISyncProdProperties();

	public static DWEAIProperties getProperties() {
		return properties;
	}

	/**
	 * Replaces the shared instance for every later caller of getProperties.
	 */
	public static void setProperties(DWEAIProperties properties) {
		DWEAIProperties.properties = properties;
	}

	/**
	 * The base path, followed by "/" and the identifier when one is set.
	 */
	public String getRestfulServicePath() {
		// Example: base /eai with identifier abc gives /eai/abc; a null or empty identifier gives
		// /eai.
		String identifier = getRestfulServicePathIdentifier();
		if (identifier != null && !identifier.isEmpty())
			return String.join("/", getRestfulServiceBasePath(), identifier);
		return getRestfulServiceBasePath();
	}

	public String getRestfulServiceCallbackPath() {
		// With the defaults this is /eai/callback; with identifier abc it is /eai/abc/callback.
		return getRestfulServicePath() + "/callback";
	}

	public String getRestfulServiceSyncProdPath() {
		// With the defaults this is /eai/syncProd.
		return getRestfulServicePath() + "/syncProd";
	}

	public String getContextPath() {
		return contextPath;
	}

	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	public String getRestfulServiceBasePath() {
		return restfulServiceBasePath;
	}

	public void setRestfulServiceBasePath(String restfulServiceBasePath) {
		this.restfulServiceBasePath = restfulServiceBasePath;
	}

	public String getRestfulServicePathIdentifier() {
		return restfulServicePathIdentifier;
	}

	public void setRestfulServicePathIdentifier(String restfulServicePathIdentifier) {
		this.restfulServicePathIdentifier = restfulServicePathIdentifier;
	}

	public String getHostProd() {
		return hostProd;
	}

	public void setHostProd(String hostProd) {
		this.hostProd = hostProd;
	}

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public String getHostUid() {
		return hostUid;
	}

	public void setHostUid(String hostUid) {
		this.hostUid = hostUid;
	}

	public String getHostVer() {
		return hostVer;
	}

	public void setHostVer(String hostVer) {
		this.hostVer = hostVer;
	}

	public String getHostRetryTimes() {
		return hostRetryTimes;
	}

	public void setHostRetryTimes(String hostRetryTimes) {
		this.hostRetryTimes = hostRetryTimes;
	}

	public String getHostRetryInterval() {
		return hostRetryInterval;
	}

	public void setHostRetryInterval(String hostRetryInterval) {
		this.hostRetryInterval = hostRetryInterval;
	}

	public String getHostConcurrence() {
		return hostConcurrence;
	}

	public void setHostConcurrence(String hostConcurrence) {
		this.hostConcurrence = hostConcurrence;
	}

	public String getHostIp() {
		return hostIp;
	}

	public void setHostIp(String hostIp) {
		this.hostIp = hostIp;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getServerRegisterServicePath() {
		return serverRegisterServicePath;
	}

	public void setServerRegisterServicePath(String serverRegisterServicePath) {
		this.serverRegisterServicePath = serverRegisterServicePath;
	}

	public boolean isStandardHostProduct() {
		return standardHostProduct;
	}

	public void setStandardHostProduct(boolean standardHostProduct) {
		this.standardHostProduct = standardHostProduct;
	}

	public long getRedisKeyExpireTime() {
		return redisKeyExpireTime;
	}

	public void setRedisKeyExpireTime(long redisKeyExpireTime) {
		this.redisKeyExpireTime = redisKeyExpireTime;
	}

	public boolean getFasyncTaskPoolEnable() {
		return fasyncTaskPoolEnable;
	}

	public void setFasyncTaskPoolEnable(boolean fasyncTaskPoolEnable) {
		this.fasyncTaskPoolEnable = fasyncTaskPoolEnable;
	}

	public int getFasyncTaskExecutorServiceThreads() {
		return fasyncTaskExecutorServiceThreads;
	}

	public void setFasyncTaskExecutorServiceThreads(int fasyncTaskExecutorServiceThreads) {
		this.fasyncTaskExecutorServiceThreads = fasyncTaskExecutorServiceThreads;
	}

	public String getFasyncTaskExecutorServiceThreadNamePrefix() {
		return fasyncTaskExecutorServiceThreadNamePrefix;
	}

	public void setFasyncTaskExecutorServiceThreadNamePrefix(String fasyncTaskExecutorServiceThreadNamePrefix) {
		this.fasyncTaskExecutorServiceThreadNamePrefix = fasyncTaskExecutorServiceThreadNamePrefix;
	}

	public DWEAIAttachAppAuthProperties getAttachAppAuthProperties() {
		return attachAppAuthProperties;
	}

	public DWEAISyncProdProperties getSyncProdProperties() {
		return syncProdProperties;
	}
}
