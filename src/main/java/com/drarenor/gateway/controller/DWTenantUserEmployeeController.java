package com.drarenor.gateway.controller;

import com.drarenor.app.container.DWContainerContext;
import com.drarenor.app.container.DWHeader;
import com.drarenor.app.module.DWServiceInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;

/**
 * Tenant notices ({"tenantId", ...}) for the module services that handle them: each service's method
 * named onUserJoined / onEmployeeDisabled is called, its parameters taken by name from the notice.
 * Answers each service's result under "module.service".
 */
public class DWTenantUserEmployeeController {

	@Autowired
	private DWContainerContext containerContext;

	public ResponseEntity<Object> onUserJoined() {
		return dispatch("onUserJoined");
	}

	public ResponseEntity<Object> onEmployeeDisabled() {
		return dispatch("onEmployeeDisabled");
	}

	private ResponseEntity<Object> dispatch(String methodName) {
		try {
			Map<String, Object> notice = DWJsonBody.read();
			DWJsonBody.required(notice, "tenantId");
			Map<String, Object> results = new LinkedHashMap<>();
			for (DWServiceInfo service : containerContext.getServiceRepository().getServices()) {
				DWHeader header = containerContext.getHeader(service.getModuleName(), service.getServiceName(), methodName, notice);
				if (header != null) {
					results.put(service.getModuleName() + "." + service.getServiceName(), containerContext.invoke(header, notice));
				}
			}
			return ResponseEntity.ok(results);
		} catch (Exception e) {
			return DWJsonBody.error(e);
		}
	}
}
