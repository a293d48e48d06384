/*
 * Exposes the data permission metadata provider's schema lookup and value lookup as JSON response
 * bodies. Any exception from either is turned into DWJsonBody's error response.
 */
package com.drarenor.data.permission.controller;

import com.drarenor.gateway.controller.DWJsonBody;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.ResponseBody;

@ResponseBody
public class DWDataPermissionController {

	@Autowired
	private IDWDataPermissionMetadataProvider metadataProvider;

	public Object getSchemas(DWDataPermissionSchemasParameters parameters) throws Exception {
		return metadataProvider.getSchemas(parameters);
	}

	public Object getValues(@RequestBody DWDataPermissionValuesParameters parameters) throws Exception {
		return metadataProvider.getValues(parameters);
	}

	/**
	 * Handles exceptions from this controller's methods, e.g. the file provider's
	 * IllegalArgumentException for an unknown schema.
	 */
	@ExceptionHandler
	public ResponseEntity<Object> handleException(Exception e) {
		return DWJsonBody.error(e);
	}
}
