/*
 * Writes a DefaultPartResultHolder as a JSON object with a "parts" array and a flat "summaries"
 * array, using the type tokens so that Gson handles the generic element types. Reading builds an
 * empty holder and fills both collections.
 */
package spry.model.util;

import java.lang.reflect.Type;
import java.util.List;

import com.google.gson.*;
import com.google.gson.reflect.TypeToken;

import spry.model.BasicSummary;
import spry.model.equipment.TesterHeadSite;
import spry.model.part.*;

public class DefaultPartResultHolderTypeAdapter implements JsonSerializer<DefaultPartResultHolder>, JsonDeserializer<DefaultPartResultHolder> {
	private static final Type PARTS = new TypeToken<List<PartInsertion>>() {
	}.getType();
	private static final Type SUMMARIES = new TypeToken<List<BasicSummary<TesterHeadSite>>>() {
	}.getType();

	public JsonElement serialize(DefaultPartResultHolder src, Type type, JsonSerializationContext context) {
		JsonObject object = new JsonObject();
		object.add("parts", context.serialize(src.getParts(), PARTS));
		object.add("summaries", context.serialize(src.getBasicSummaryList().getSummaries(), SUMMARIES));
		return object;
	}

	public DefaultPartResultHolder deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
		DefaultPartResultHolder holder = new DefaultPartResultHolder();
		holder.getParts().addAll(context.<List<PartInsertion>>deserialize(json.getAsJsonObject().get("parts"), PARTS));
		// Each summary is merged back into the list by its head-site and test number, so two
		// entries with the same pair become one.
		context.<List<BasicSummary<TesterHeadSite>>>deserialize(json.getAsJsonObject().get("summaries"), SUMMARIES)
				.forEach(holder.getBasicSummaryList()::add);
		return holder;
	}
}
