/*
 * Builds DWRowPermissionElement trees for Gson. An object with "elements" becomes a group whose
 * children go back through the context. Any other object must be a condition with field and
 * operator, and its value is turned into a list.
 */
package com.drarenor.data.permission;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * {"logic": "or", "elements": [...]} is a group (logic defaults to "and"); otherwise
 * {"field", "operator", "value"} is a condition, value being one value or an array of them.
 */
public class DWRowPermissionElementDeserializer implements JsonDeserializer<DWRowPermissionElement> {

	@Override
	public DWRowPermissionElement deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		// Arrays, primitives and null are rejected at every level of the tree.
		if (!json.isJsonObject()) {
			throw new JsonParseException("row permission element must be an object: " + json);
		}
		JsonObject object = json.getAsJsonObject();
		// "elements" takes precedence: an object that has both elements and field is read as a
		// group, and its field is ignored.
		if (object.has("elements")) {
			List<DWRowPermissionElement> elements = new ArrayList<>();
			for (JsonElement element : object.getAsJsonArray("elements")) {
				// Goes back through the context, so nested groups reach this deserializer again
				// when it is registered for the type.
				elements.add(context.deserialize(element, DWRowPermissionElement.class));
			}
			// Example: {"elements":[...]} with no logic gives an "and" group.
			return new DWRowPermissionElement(object.has("logic") ? object.get("logic").getAsString() : "and", elements);
		}
		if (!object.has("field") || !object.has("operator")) {
			throw new JsonParseException("row permission condition needs field and operator: " + json);
		}
		// A condition without a value gets an empty list.
		List<Object> values = new ArrayList<>();
		JsonElement value = object.get("value");
		// {"value":[1,2]} gives two values and {"value":"x"} gives one; numbers come back as
		// Double.
		if (value != null && value.isJsonArray()) {
			for (JsonElement item : value.getAsJsonArray()) {
				values.add(context.deserialize(item, Object.class));
			}
		} else if (value != null) {
			// An explicit "value": null is not Java null here, so the list gets one null entry.
			values.add(context.deserialize(value, Object.class));
		}
		return new DWRowPermissionElement(object.get("field").getAsString(), object.get("operator").getAsString(), values);
	}
}
