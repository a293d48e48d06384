/*
 * Reads one query condition from a JSON object, lower-casing the operator, defaulting it to equals
 * when the member is absent and rejecting any operator outside a fixed list before building the
 * element; the value is read as a plain Object.
 */
package com.drarenor.app.dao.serializer;

import com.drarenor.app.data.DWQueryElement;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

/**
 * {"field": "name", "operator": "=", "value": ...}; the operator must be one of OPERATORS.
 */
public class DWQueryElementDeserializer implements JsonDeserializer<DWQueryElement> {

	private static final List<String> OPERATORS = Arrays.asList("=", "<>", "<", "<=", ">", ">=", "like", "in");

	public DWQueryElementDeserializer() {
		DWGsonProvider.registerTypeAdapter(DWQueryElement.class, this);
	}

	@Override
	public DWQueryElement deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		JsonObject object = json.getAsJsonObject();
		// Example: LIKE becomes like and passes; between fails the check below and throws
		// JsonParseException.
		String operator = object.has("operator") ? object.get("operator").getAsString().toLowerCase() : "=";
		if (!OPERATORS.contains(operator)) {
			throw new JsonParseException("Unknown query operator: " + operator);
		}
		// A missing field member makes getAsString fail, while a missing value member deserializes
		// to null.
		return new DWQueryElement(object.get("field").getAsString(), operator, context.deserialize(object.get("value"), Object.class));
	}

}
