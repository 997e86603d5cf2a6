/*
 * Converts a BinSummaryList to and from a JSON object of bin counts such as {"1":90,"5":10}. JSON
 * keys are strings, so deserialize parses them back into bin numbers.
 */
package spry.model.util;

import java.lang.reflect.Type;

import com.google.gson.*;

import spry.model.bin.BinSummaryList;

public class BinSummaryListGsonAdapter implements JsonSerializer<BinSummaryList>, JsonDeserializer<BinSummaryList> {
	public JsonElement serialize(BinSummaryList src, Type type, JsonSerializationContext context) {
		return context.serialize(src.getCounts());
	}

	public BinSummaryList deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
		BinSummaryList bins = new BinSummaryList();
		json.getAsJsonObject().entrySet().forEach(e -> bins.add(Integer.parseInt(e.getKey()), e.getValue().getAsInt()));
		return bins;
	}
}
