package com.drarenor.gateway.service.permission.util;

import com.drarenor.gateway.service.permission.DWSecurityContextInitFilter;
import com.drarenor.gateway.service.permission.config.DWServicePermissionConfig;
import com.drarenor.gateway.service.permission.metadata.DWDeductCountMode;
import com.drarenor.service.permission.auth.DWIAMAuthorizationVerifier;

import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

public class DWAPIPermissionUtil {

	private final DWServicePermissionConfig config;
	private final DWIAMAuthorizationVerifier verifier;

	public DWAPIPermissionUtil(DWServicePermissionConfig config, DWIAMAuthorizationVerifier verifier) {
		this.config = config;
		this.verifier = verifier;
	}

	/**
	 * Refuses (403) when the caller's tenant may not use the API; the use is deducted here in
	 * BEFORE_INVOKE mode.
	 */
	public void verify(String api) {
		boolean deduct = config.getDefaultDeductCountMode() == DWDeductCountMode.BEFORE_INVOKE;
		if (!verifier.verify(config, DWSecurityContextInitFilter.getTenantId(), api, deduct)) {
			throw new ResponseStatusException(HttpStatus.FORBIDDEN, "tenant has no permission for api " + api);
		}
	}

	/**
	 * In AFTER_INVOKE mode the use is deducted once the API returned normally.
	 */
	public void afterInvoke(String api) {
		if (config.getDefaultDeductCountMode() == DWDeductCountMode.AFTER_INVOKE) {
			verifier.verify(config, DWSecurityContextInitFilter.getTenantId(), api, true);
		}
	}
}
