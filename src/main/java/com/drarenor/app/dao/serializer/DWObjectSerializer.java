/*
 * Serializes column values of two kinds for the shared Gson provider: any Date or subtype is
 * formatted with the pattern below in the JVM default time zone, and byte arrays become standard
 * Base64 text.
 */
package com.drarenor.app.dao.serializer;

import com.drarenor.app.json.gson.DWGsonProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

/**
 * Column values: dates (java.sql ones too) as "yyyy/MM/dd HH:mm:ss", binary as Base64.
 */
public class DWObjectSerializer implements JsonSerializer<Object> {

	public DWObjectSerializer() {
		DWGsonProvider.registerTypeHierarchyAdapter(Date.class, this);
		DWGsonProvider.registerTypeAdapter(byte[].class, this);
	}

	@Override
	public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
		if (src instanceof byte[]) {
			return new JsonPrimitive(Base64.getEncoder().encodeToString((byte[]) src));
		}
		// A new SimpleDateFormat per call because that class is not thread-safe; any value not a
		// byte array is cast to Date, the only other registered type.
		return new JsonPrimitive(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format((Date) src));
	}

}
