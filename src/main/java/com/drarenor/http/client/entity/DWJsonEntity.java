package com.drarenor.http.client.entity;

import com.google.gson.Gson;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * A request body holding the given object as UTF-8 JSON.
 */
public class DWJsonEntity extends StringEntity {

	public DWJsonEntity(Object value) {
		super(new Gson().toJson(value), ContentType.APPLICATION_JSON);
	}
}
