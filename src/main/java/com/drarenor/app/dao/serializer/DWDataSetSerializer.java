/*
 * Writes a data set as one JSON object with a member per table, in the set's insertion order, each
 * holding an array of its rows. Rows are handed to the context as DWRowHashMap so the row
 * serializer formats them; the constructor registers this adapter with the shared Gson provider.
 */
package com.drarenor.app.dao.serializer;

import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWRowHashMap;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * {"table": [row, ...], ...}
 */
public class DWDataSetSerializer implements JsonSerializer<DWDataSet> {

	public DWDataSetSerializer() {
		DWGsonProvider.registerTypeAdapter(DWDataSet.class, this);
	}

	@Override
	public JsonElement serialize(DWDataSet src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject result = new JsonObject();
		for (Map.Entry<String, List<DWRowHashMap>> table : src.getTables().entrySet()) {
			JsonArray rows = new JsonArray();
			for (DWRowHashMap row : table.getValue()) {
				rows.add(context.serialize(row, DWRowHashMap.class));
			}
			// A table with no rows becomes an empty array rather than being dropped.
			result.add(table.getKey(), rows);
		}
		return result;
	}

}
