package com.drarenor.service.permission.auth;

import com.drarenor.gateway.service.permission.config.DWServicePermissionConfig;
import com.drarenor.iam.HttpRequester;
import com.google.gson.JsonObject;

/**
 * Asks IAM whether a tenant may use an API of this app.
 */
public class DWIAMAuthorizationVerifier {

	/**
	 * With deduct, IAM also counts this use against the tenant's API count.
	 */
	public boolean verify(DWServicePermissionConfig config, String tenantId, String api, boolean deduct) {
		JsonObject answer = HttpRequester.post(config.getIamHostUrl() + "/api/iam/authorization/api",
				HttpRequester.json("tenantId", tenantId, "appId", config.getAppId(), "api", api, "deduct", String.valueOf(deduct)),
				"app-token", config.getAppToken());
		return answer != null && answer.get("allowed").getAsBoolean();
	}
}
