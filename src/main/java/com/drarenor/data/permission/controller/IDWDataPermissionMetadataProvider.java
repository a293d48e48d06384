package com.drarenor.data.permission.controller;

/**
 * Supplies the data permission metadata: the schemas, and the values of a schema.
 */
public interface IDWDataPermissionMetadataProvider {

	Object getSchemas(DWDataPermissionSchemasParameters parameters) throws Exception;

	Object getValues(DWDataPermissionValuesParameters parameters) throws Exception;
}
