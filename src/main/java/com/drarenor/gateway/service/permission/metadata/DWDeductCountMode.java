package com.drarenor.gateway.service.permission.metadata;

/**
 * When the use of an API is deducted from the tenant's count: with the authorization check, or
 * after the API returned normally.
 */
public enum DWDeductCountMode {
	BEFORE_INVOKE, AFTER_INVOKE
}
