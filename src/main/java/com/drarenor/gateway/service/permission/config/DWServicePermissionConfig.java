/*
 * Mutable settings bean read by DWServicePermissionFilter, TokenService and DWAPIPermissionUtil;
 * the first two inject it by the qualifier "dw-service-permission-config". The two valid flags
 * switch the user and tenant service checks. The host URLs and the app token address and authorize
 * the IAM and CAC calls, and the deduct mode picks when API use is counted.
 */
package com.drarenor.gateway.service.permission.config;

import com.drarenor.gateway.service.permission.metadata.DWDeductCountMode;

/**
 * Settings of the service and API permission checks and of the IAM/CAC servers they ask.
 */
public class DWServicePermissionConfig {

	private boolean validUserPermission;
	private boolean validTenantPermission;
	private boolean openTrustChain;
	private String appId;
	private String iamHostUrl;
	private String cacHostUrl;
	private String ramHostUrl;
	/**
	 * Sent as the app-token header; HttpRequester leaves a null token out of the request.
	 */
	private String appToken;
	private int apiAuthorizationMode;
	/**
	 * When null, neither mode matches in DWAPIPermissionUtil, so no use is deducted.
	 */
	private DWDeductCountMode defaultDeductCountMode;

	/**
	 * -1 means neither dap.api.permission.mode nor the legacy switch is set; every mode from 0 on
	 * checks API permission.
	 */
	public static boolean isApiAuthorizationEnabled(int authorizationMode) {
		return authorizationMode >= 0;
	}

	public boolean isValidUserPermission() {
		return validUserPermission;
	}

	public void setValidUserPermission(boolean validUserPermission) {
		this.validUserPermission = validUserPermission;
	}

	public boolean isValidTenantPermission() {
		return validTenantPermission;
	}

	public void setValidTenantPermission(boolean validTenantPermission) {
		this.validTenantPermission = validTenantPermission;
	}

	public void setOpenTrustChain(boolean openTrustChain) {
		this.openTrustChain = openTrustChain;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getIamHostUrl() {
		return iamHostUrl;
	}

	public void setIamHostUrl(String iamHostUrl) {
		this.iamHostUrl = iamHostUrl;
	}

	public String getCacHostUrl() {
		return cacHostUrl;
	}

	public void setCacHostUrl(String cacHostUrl) {
		this.cacHostUrl = cacHostUrl;
	}

	public void setRamHostUrl(String ramHostUrl) {
		this.ramHostUrl = ramHostUrl;
	}

	public String getAppToken() {
		return appToken;
	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}

	public void setApiAuthorizationMode(int apiAuthorizationMode) {
		this.apiAuthorizationMode = apiAuthorizationMode;
	}

	public DWDeductCountMode getDefaultDeductCountMode() {
		return defaultDeductCountMode;
	}

	public void setDefaultDeductCountMode(DWDeductCountMode defaultDeductCountMode) {
		this.defaultDeductCountMode = defaultDeductCountMode;
	}
}
