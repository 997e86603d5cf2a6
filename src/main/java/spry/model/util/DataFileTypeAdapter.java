/*
 * Writes a DataFile as its path string in JSON and reads it back by wrapping the string in a new
 * File. The path is kept as given, not made absolute.
 */
package spry.model.util;

import java.io.File;
import java.lang.reflect.Type;

import com.google.gson.*;

import spry.input.DataFile;

public class DataFileTypeAdapter implements JsonSerializer<DataFile>, JsonDeserializer<DataFile> {
	public JsonElement serialize(DataFile src, Type type, JsonSerializationContext context) {
		return new JsonPrimitive(src.getSourceFile().getPath());
	}

	public DataFile deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
		return new DataFile(new File(json.getAsString()));
	}
}
