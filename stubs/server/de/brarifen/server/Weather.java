// Stand-in for OpenWeatherMap's 5 day / 3 hour forecast (open_weather_map_api_url): the forecast of the weather.json
// place nearest to lat/lon, its three-hour slots (by time of day, UTC) laid from the next slot on over five days.
package de.brarifen.server;

import static de.brarifen.server.LocalServer.array;
import static de.brarifen.server.LocalServer.distance;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.brarifen.server.LocalServer.Call;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Builds 40 three-hour slots from the next slot boundary, each copied from the nearest
 * weather.json place's slots by time of day, so every day repeats; unlike OpenWeatherMap, the city
 * has no coordinates, country or time zone.
 */
final class Weather {
    private static final long SLOT_S = 3 * 3600;
    private static final DateTimeFormatter DT_TXT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

    private Weather() {
    }

    static Object forecast(Call c) {
        double lat = Double.parseDouble(c.query("lat")), lon = Double.parseDouble(c.query("lon"));
        JsonObject place = null;
        for (JsonElement e : array("weather.json"))
            if (place == null || distance(e.getAsJsonObject(), lat, lon) < distance(place, lat, lon)) place = e.getAsJsonObject();
        JsonArray slots = place.getAsJsonArray("slots");
        JsonArray list = new JsonArray();
        long first = (Instant.now().getEpochSecond() / SLOT_S + 1) * SLOT_S;
        for (int i = 0; i < 40; i++) {
            long dt = first + i * SLOT_S;
            JsonObject item = slots.get((int) (dt % 86400 / SLOT_S % slots.size())).getAsJsonObject().deepCopy();
            item.addProperty("dt", dt);
            item.addProperty("dt_txt", DT_TXT.format(Instant.ofEpochSecond(dt)));
            list.add(item);
        }
        JsonObject city = new JsonObject();
        city.add("name", place.get("name"));
        city.addProperty("sunrise", today(place.get("sunrise").getAsString()));
        city.addProperty("sunset", today(place.get("sunset").getAsString()));
        JsonObject answer = new JsonObject();
        answer.addProperty("cod", "200");
        answer.addProperty("cnt", list.size());
        answer.add("list", list);
        answer.add("city", city);
        return answer;
    }

    /** Epoch seconds of today at a time of day "HH:mm" in UTC. */
    private static long today(String time) {
        return LocalDate.now(ZoneOffset.UTC).atTime(LocalTime.parse(time)).toEpochSecond(ZoneOffset.UTC);
    }
}
