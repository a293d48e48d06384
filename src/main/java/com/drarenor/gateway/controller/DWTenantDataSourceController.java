/*
 * Handles a tenant datasource update: reads the JSON body, requires tenantId and url, passes
 * username and password when present, and answers the update's summary.
 */
package com.drarenor.gateway.controller;

import com.drarenor.gateway.event.DWDataSourceEventConfig;

import java.util.Map;
import java.util.Objects;

import org.springframework.http.ResponseEntity;

/**
 * {"tenantId", "url", "username", "password"}: the tenant's new datasource settings.
 */
public class DWTenantDataSourceController {

	public ResponseEntity<Object> updateDataSource() {
		try {
			Map<String, Object> data = DWJsonBody.read();
			// A missing username or password becomes null through the default argument of
			// Objects.toString.
			return ResponseEntity.ok(DWDataSourceEventConfig.getEvent().update(DWJsonBody.required(data, "tenantId"),
					DWJsonBody.required(data, "url"), Objects.toString(data.get("username"), null),
					Objects.toString(data.get("password"), null)));
		} catch (Exception e) {
			// Input errors answer 400; failures of the update itself answer 500.
			return DWJsonBody.error(e);
		}
	}
}
