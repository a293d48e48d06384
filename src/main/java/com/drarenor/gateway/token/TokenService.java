package com.drarenor.gateway.token;

import com.drarenor.gateway.service.permission.config.DWServicePermissionConfig;
import com.drarenor.iam.HttpRequester;
import com.google.gson.JsonObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Checks user tokens against IAM at iamUrl.
 */
public class TokenService {

	@Autowired
	@Qualifier("dw-service-permission-config")
	private DWServicePermissionConfig config;

	/**
	 * Returns the caller IAM knows for the token (userId, tenantId, ...), or null when IAM rejects
	 * the token.
	 */
	public JsonObject verify(String token) {
		return HttpRequester.post(config.getIamHostUrl() + "/api/iam/token/verify", new JsonObject(),
				"token", token, "app-token", config.getAppToken());
	}
}
