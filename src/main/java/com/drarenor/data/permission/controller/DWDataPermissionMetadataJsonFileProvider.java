/*
 * Serves data permission schemas and their selectable values from a JSON file on the classpath,
 * which is read on first use and then kept in memory. getSchemas returns schemas without their
 * values, and getValues returns one schema's value rows filtered by a keyword.
 */
package com.drarenor.data.permission.controller;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.core.io.ClassPathResource;

/**
 * Reads the metadata from classpath:dw-data-permission.json:
 * {"schemas": [{"id": ..., "name": ..., "fields": [...], "values": [{field: value, ...}]}]}.
 */
public class DWDataPermissionMetadataJsonFileProvider implements IDWDataPermissionMetadataProvider {

	public static final String FILE = "dw-data-permission.json";

	/**
	 * Null until the first loadSchemas call; written only inside the synchronized loader.
	 */
	private List<Map<String, Object>> schemas;

	@Override
	public Object getSchemas(DWDataPermissionSchemasParameters parameters) throws Exception {
		List<Map<String, Object>> result = new ArrayList<>();
		for (Map<String, Object> schema : loadSchemas()) {
			// With no schemaId, every schema is returned; otherwise only schemas whose id equals
			// it.
			if (parameters.getSchemaId() == null || parameters.getSchemaId().equals(schema.get("id"))) {
				// A shallow copy, so removing "values" leaves the cached schema unchanged.
				Map<String, Object> copy = new LinkedHashMap<>(schema);
				copy.remove("values");
				result.add(copy);
			}
		}
		// An unknown id raises an error instead of returning an empty list.
		if (parameters.getSchemaId() != null && result.isEmpty()) {
			throw new IllegalArgumentException("unknown schema: " + parameters.getSchemaId());
		}
		return result;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object getValues(DWDataPermissionValuesParameters parameters) throws Exception {
		if (parameters.getSchemaId() == null) {
			throw new IllegalArgumentException("schemaId is required");
		}
		// Takes the first schema whose id matches; a later duplicate id is never reached.
		Map<String, Object> schema = loadSchemas().stream().filter(s -> parameters.getSchemaId().equals(s.get("id")))
				.findFirst().orElseThrow(() -> new IllegalArgumentException("unknown schema: " + parameters.getSchemaId()));
		// A missing keyword becomes "", which every value contains, so all rows are returned.
		String keyword = parameters.getKeyword() == null ? "" : parameters.getKeyword().toLowerCase();
		List<Map<String, Object>> values = new ArrayList<>();
		// A schema without "values" gives an empty list.
		for (Map<String, Object> row : (List<Map<String, Object>>) schema.getOrDefault("values", List.of())) {
			// A row matches when the text of any of its values contains the keyword, ignoring
			// case; e.g. "ab" matches {"name":"Abc"}.
			if (row.values().stream().anyMatch(v -> String.valueOf(v).toLowerCase().contains(keyword))) {
				values.add(row);
			}
		}
		return values;
	}

	@SuppressWarnings("unchecked")
	private synchronized List<Map<String, Object>> loadSchemas() throws Exception {
		// The file is read on the first request rather than at construction, and later changes to
		// it are not picked up.
		if (schemas == null) {
			try (Reader reader = new InputStreamReader(new ClassPathResource(FILE).getInputStream(), StandardCharsets.UTF_8)) {
				// Only the "schemas" array of the file is kept.
				schemas = (List<Map<String, Object>>) new Gson().fromJson(reader, Map.class).get("schemas");
			}
		}
		return schemas;
	}
}
