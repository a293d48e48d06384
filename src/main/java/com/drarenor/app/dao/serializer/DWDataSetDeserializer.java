/*
 * Rebuilds a data set from a JSON object whose members are table names mapped to arrays of row
 * objects. Each cell is read through the context as a plain Object, so it takes Gson's default
 * form for untyped values. The constructor registers this adapter with the shared Gson provider.
 */
package com.drarenor.app.dao.serializer;

import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWRowHashMap;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Reads the form DWDataSetSerializer writes.
 */
public class DWDataSetDeserializer implements JsonDeserializer<DWDataSet> {

	public DWDataSetDeserializer() {
		DWGsonProvider.registerTypeAdapter(DWDataSet.class, this);
	}

	@Override
	public DWDataSet deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		DWDataSet dataSet = new DWDataSet();
		for (Map.Entry<String, JsonElement> table : json.getAsJsonObject().entrySet()) {
			// getTable creates the table, so a table given as an empty array still appears in the
			// result.
			List<DWRowHashMap> rows = dataSet.getTable(table.getKey());
			// A table value that is not an array, or a row that is not an object, makes Gson throw
			// IllegalStateException.
			for (JsonElement rowElement : table.getValue().getAsJsonArray()) {
				DWRowHashMap row = new DWRowHashMap();
				for (Map.Entry<String, JsonElement> column : rowElement.getAsJsonObject().entrySet()) {
					row.put(column.getKey(), context.deserialize(column.getValue(), Object.class));
				}
				rows.add(row);
			}
		}
		return dataSet;
	}

}
