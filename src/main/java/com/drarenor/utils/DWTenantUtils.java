/*
 * Holds tenant settings in static fields, so one value is shared by every caller in the JVM and
 * the last setter call wins for all later reads.
 */
package com.drarenor.utils;

/**
 * Tenant settings, written by DWTenantAutoConfiguration.
 */
public class DWTenantUtils {

	/**
	 * Tenant handling counts as on until a setter turns it off.
	 */
	private static boolean tenantEnabled = true;
	/**
	 * Default column name; AppEndpointsTest expects "tsid" here once the property
	 * tenantColumnname=tsid is set.
	 */
	private static String tenantColumnName = "tenantsid";
	/**
	 * Left unset, this flag and the next read as false.
	 */
	private static boolean noneTenantEnvRequiresTenantSid;
	private static boolean noneTenantEnvRequiresTenantProfile;

	public static boolean isTenantEnabled() {
		return tenantEnabled;
	}

	public static void setTenantEnabled(boolean tenantEnabled) {
		DWTenantUtils.tenantEnabled = tenantEnabled;
	}

	public static String getTenantColumnName() {
		return tenantColumnName;
	}

	public static void setTenantColumnName(String tenantColumnName) {
		DWTenantUtils.tenantColumnName = tenantColumnName;
	}

	public static boolean isNoneTenantEnvRequiresTenantSid() {
		return noneTenantEnvRequiresTenantSid;
	}

	public static void setNoneTenantEnvRequiresTenantSid(boolean noneTenantEnvRequiresTenantSid) {
		DWTenantUtils.noneTenantEnvRequiresTenantSid = noneTenantEnvRequiresTenantSid;
	}

	public static boolean isNoneTenantEnvRequiresTenantProfile() {
		return noneTenantEnvRequiresTenantProfile;
	}

	public static void setNoneTenantEnvRequiresTenantProfile(boolean noneTenantEnvRequiresTenantProfile) {
		DWTenantUtils.noneTenantEnvRequiresTenantProfile = noneTenantEnvRequiresTenantProfile;
	}
}
