package com.drarenor.data.permission.controller;

/**
 * JSON body of POST /api/permission/data/values: the schema and an optional keyword the values
 * must contain.
 */
public class DWDataPermissionValuesParameters {

	private String schemaId;
	private String keyword;

	public String getSchemaId() {
		return schemaId;
	}

	public void setSchemaId(String schemaId) {
		this.schemaId = schemaId;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
