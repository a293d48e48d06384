/*
 * Writes a row as a JSON object with members in the map's iteration order; each value is
 * serialized by its runtime type, so dates and byte arrays get the object serializer's format.
 * Registered with the shared Gson provider on construction.
 */
package com.drarenor.app.dao.serializer;

import com.drarenor.app.data.DWRowHashMap;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * A row as a JSON object in column order, each value by its own type.
 */
public class DWRowHashMapSerializer implements JsonSerializer<DWRowHashMap> {

	public DWRowHashMapSerializer() {
		DWGsonProvider.registerTypeAdapter(DWRowHashMap.class, this);
	}

	@Override
	public JsonElement serialize(DWRowHashMap src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject row = new JsonObject();
		for (Map.Entry<String, Object> entry : src.entrySet()) {
			row.add(entry.getKey(), context.serialize(entry.getValue()));
		}
		return row;
	}

}
