/*
 * Converts a JSON object whose members are objects into a map from each member name to the integer
 * in its "act" field. For example {"a":{"act":3},"b":{}} becomes {a=3}: members without "act" are
 * skipped, and empty keys are logged and skipped.
 */
package de.brarifen.android.northernlights.api.deserializers;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class AuroraForecastDeserializer implements JsonDeserializer<Map<String, Integer>> {

    @Override
    public Map<String, Integer> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        Map<String, Integer> forecasts = new HashMap<>();

        JsonObject jsonObject = json.getAsJsonObject();

        try {
            for(String key: jsonObject.keySet()) {
                // Every member value must be a JSON object, or this cast fails.
                JsonObject obj = jsonObject.getAsJsonObject(key);

                if (!TextUtils.isEmpty(key)) {
                    if (obj.get("act") != null) {
                        forecasts.put(key, obj.get("act").getAsInt());
                    }
                } else {
                    Log.e("MonaLisaApp", "AuroraForecastDeserializer::deserialize: Unable to get Aurora.");
                }
            }
        } catch (com.google.gson.JsonParseException e) {
            Log.e("MonaLisaApp", "AuroraForecastDeserializer: ", e);
            // Rethrown so the Retrofit call fails instead of yielding a partial map.
            throw e;
        }
        return forecasts;
    }

}
