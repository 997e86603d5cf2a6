/*
 * Writes a PartInsertion as a compact JSON array in fixed order [head, site, hardBin, softBin,
 * failed, results] and reads it back by position, so both methods must change together. A passing
 * part on head 1, site 2, with bins 1 and 1, gives [1,2,1,1,false,{"100":0.5}].
 */
package spry.model.util;

import java.lang.reflect.Type;
import java.util.Map;

import com.google.gson.*;
import com.google.gson.reflect.TypeToken;

import spry.model.equipment.TesterHeadSite;
import spry.model.part.PartInsertion;

public class PartInsertionTypeAdapter implements JsonSerializer<PartInsertion>, JsonDeserializer<PartInsertion> {
	private static final Type RESULTS = new TypeToken<Map<Long, Double>>() {
	}.getType();

	public JsonElement serialize(PartInsertion src, Type type, JsonSerializationContext context) {
		return context.serialize(new Object[] { src.getHeadSite().head(), src.getHeadSite().site(), src.getHardBin(), src.getSoftBin(), src.isFailed(),
				src.getResults() });
	}

	public PartInsertion deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
		JsonArray array = json.getAsJsonArray();
		PartInsertion part = new PartInsertion(new TesterHeadSite(array.get(0).getAsInt(), array.get(1).getAsInt()));
		part.setBins(array.get(2).getAsInt(), array.get(3).getAsInt(), array.get(4).getAsBoolean());
		// The type token turns the string keys of the JSON object back into Long test numbers.
		part.getResults().putAll(context.deserialize(array.get(5), RESULTS));
		return part;
	}
}
