/*
 * Assembles the service registration for the EAI server from DWEAIProperties. The host map carries
 * this program's identity, retry and concurrency settings and its two endpoint paths, and the
 * supplier adds the service ids. getEAIRegSrvURL gives the registration URL.
 */
package com.drarenor.gateway.controller;

import com.drarenor.app.eai.DWEAIProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Builds the service registration sent to the EAI server.
 */
public class EaiInfoUtils {

	/**
	 * The host data of this program and the EAI service ids it publishes.
	 */
	public static Map<String, Object> getSrvRegInfo(Supplier<List<String>> serviceIds, DWEAIProperties properties) {
		Map<String, Object> host = new HashMap<>();
		host.put("prod", properties.getHostProd());
		host.put("id", properties.getHostId());
		host.put("uid", properties.getHostUid());
		host.put("ver", properties.getHostVer());
		host.put("ip", properties.getHostIp());
		host.put("retrytimes", properties.getHostRetryTimes());
		host.put("retryinterval", properties.getHostRetryInterval());
		host.put("concurrence", properties.getHostConcurrence());
		host.put("is_standard", properties.isStandardHostProduct());
		// Each path is the context path joined by plain concatenation; for example, "/app" and
		// "/restful" give "/app/restful".
		host.put("restful", properties.getContextPath() + properties.getRestfulServicePath());
		host.put("callback", properties.getContextPath() + properties.getRestfulServiceCallbackPath());
		Map<String, Object> result = new HashMap<>();
		result.put("host", host);
		// The supplier is called once per build, so the ids reflect the services at that moment.
		result.put("srvs", serviceIds.get());
		return result;
	}

	public static String getEAIRegSrvURL() {
		DWEAIProperties properties = DWEAIProperties.getProperties();
		// Server URL and register path are concatenated as they are, without adding a separator.
		return properties.getServerUrl() + properties.getServerRegisterServicePath();
	}
}
