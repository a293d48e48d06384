package com.drarenor.app.json.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.lang.reflect.Type;

/**
 * Holds the application's Gson. Each registration rebuilds it, so getGson() always carries every
 * adapter registered so far.
 */
public class DWGsonProvider {

	private static final GsonBuilder builder = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE);
	private static volatile Gson gson = builder.create();

	public static Gson getGson() {
		return gson;
	}

	public static synchronized void registerTypeAdapter(Type type, Object typeAdapter) {
		builder.registerTypeAdapter(type, typeAdapter);
		gson = builder.create();
	}

	public static synchronized void registerTypeHierarchyAdapter(Class<?> baseType, Object typeAdapter) {
		builder.registerTypeHierarchyAdapter(baseType, typeAdapter);
		gson = builder.create();
	}

}
