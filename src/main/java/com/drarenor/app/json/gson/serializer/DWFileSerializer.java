/*
 * Gson serializer that writes a File as an object with its name and its whole content
 * Base64-encoded; constructing one registers it for File in DWGsonProvider, which rebuilds the
 * shared Gson.
 */
package com.drarenor.app.json.gson.serializer;

import com.drarenor.app.json.gson.DWGsonProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.Base64;

/**
 * A file as {"fileName": name, "content": Base64 of its bytes}.
 */
public class DWFileSerializer implements JsonSerializer<File> {

	public DWFileSerializer() {
		DWGsonProvider.registerTypeAdapter(File.class, this);
	}

	@Override
	public JsonElement serialize(File src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject result = new JsonObject();
		result.addProperty("fileName", src.getName());
		try {
			// Reads the entire file into memory; an IOException, such as for a missing file or a
			// directory, is rethrown as Gson's unchecked JsonIOException so it can leave
			// serialize.
			result.addProperty("content", Base64.getEncoder().encodeToString(Files.readAllBytes(src.toPath())));
		} catch (IOException e) {
			throw new JsonIOException(e);
		}
		return result;
	}

}
