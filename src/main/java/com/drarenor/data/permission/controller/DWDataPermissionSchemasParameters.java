package com.drarenor.data.permission.controller;

/**
 * Query parameters of GET /api/permission/data/schemas; without schemaId all schemas are answered.
 */
public class DWDataPermissionSchemasParameters {

	private String schemaId;

	public String getSchemaId() {
		return schemaId;
	}

	public void setSchemaId(String schemaId) {
		this.schemaId = schemaId;
	}
}
