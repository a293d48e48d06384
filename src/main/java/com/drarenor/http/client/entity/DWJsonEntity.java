package com.drarenor.http.client.entity;

import com.drarenor.app.json.gson.DWGsonProvider;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * A request body holding the given object as UTF-8 JSON.
 */
public class DWJsonEntity extends StringEntity {

	public DWJsonEntity(Object value) {
		super(DWGsonProvider.getGson().toJson(value), ContentType.APPLICATION_JSON);
	}
}
