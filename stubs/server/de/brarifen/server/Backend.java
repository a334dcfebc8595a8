// Stand-in for the app's own backend (backend_base_url): suggestions near a point, devices, ads, vouchers, OSM
// elements, blog categories, hotels, travel plans and the aurora forecast and sightings (with their event stream),
// worked out from the data files; what the app posts or puts is kept while the server runs.
package de.brarifen.server;

import static de.brarifen.server.LocalServer.GSON;
import static de.brarifen.server.LocalServer.array;
import static de.brarifen.server.LocalServer.data;
import static de.brarifen.server.LocalServer.distance;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.brarifen.server.LocalServer.Call;
import de.brarifen.server.LocalServer.Reply;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

final class Backend {
    /** Suggestions are what lies within this distance of the point asked about. */
    private static final double SUGGESTION_RADIUS_M = 50_000;
    private static final DateTimeFormatter SIGHTING_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

    private static final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    private static final Set<String> adsDisplayed = ConcurrentHashMap.newKeySet();
    private static final Map<String, JsonObject> plans = new ConcurrentHashMap<>();
    private static final List<BlockingQueue<JsonObject>> sightingListeners = new CopyOnWriteArrayList<>();
    private static int lastPlanId;

    private Backend() {
    }

    /** The objects of a list within a radius of a point, nearest first, each as {"P": object, "D": metres}. */
    private static JsonArray near(JsonArray list, double lat, double lon, double radius) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : list) {
            double d = distance(e.getAsJsonObject(), lat, lon);
            if (d > radius) continue;
            JsonObject entry = new JsonObject();
            entry.add("P", e);
            entry.addProperty("D", Math.round(d));
            found.add(entry);
        }
        found.sort(Comparator.comparingDouble(o -> o.get("D").getAsDouble()));
        JsonArray result = new JsonArray();
        found.forEach(result::add);
        return result;
    }

    private static JsonArray filter(JsonArray list, Predicate<JsonObject> keep) {
        JsonArray result = new JsonArray();
        for (JsonElement e : list) if (keep.test(e.getAsJsonObject())) result.add(e);
        return result;
    }

    private static JsonArray objects(JsonArray entries) {
        JsonArray result = new JsonArray();
        for (JsonElement e : entries) result.add(e.getAsJsonObject().get("P"));
        return result;
    }

    /** The backend's answer for a list that came out empty, which the hotel and OSM clients read as such. */
    private static Object listOrEmpty(JsonArray list) {
        if (!list.isEmpty()) return list;
        JsonObject empty = new JsonObject();
        empty.addProperty("success", true);
        empty.addProperty("length", 0);
        return empty;
    }

    static Object suggestions(Call c) {
        double lat = c.number(1), lon = c.number(2);
        JsonObject suggestions = new JsonObject();
        suggestions.add("Blogpost", near(data("blog.json").getAsJsonObject().getAsJsonArray("posts"), lat, lon, SUGGESTION_RADIUS_M));
        suggestions.add("BookingHotel", near(allHotels(), lat, lon, SUGGESTION_RADIUS_M));
        suggestions.add("Experience", near(array("experiences.json"), lat, lon, SUGGESTION_RADIUS_M));
        suggestions.add("Place", near(array("places.json"), lat, lon, SUGGESTION_RADIUS_M));
        // the forecast in the older shape of the suggestions answer
        JsonObject forecasts = new JsonObject();
        auroraForecast(c).entrySet().forEach(day -> {
            JsonObject f = day.getValue().getAsJsonObject(), details = new JsonObject();
            details.add("act", f.get("act"));
            details.add("SunriseSunset", f.get("sun"));
            details.add("MoonriseMoonset", f.get("moon"));
            forecasts.add(day.getKey(), details);
        });
        JsonObject answer = new JsonObject();
        answer.add("aurora_forecasts", forecasts);
        answer.add("suggestions", suggestions);
        return answer;
    }

    static Object registerDevice(Call c) throws IOException {
        JsonObject device = c.json();
        devices.put(device.has("instance_id") ? device.get("instance_id").getAsString() : "", device);
        return device;
    }

    /** The ad of the data file dated today, unless this user was shown it already. */
    static Object todaysAd(Call c) {
        String user = c.part(1), today = LocalDate.now().toString();
        for (JsonElement e : array("ads.json")) {
            JsonObject ad = e.getAsJsonObject();
            if (ad.get("date").getAsString().equals(today) && !adsDisplayed.contains(user + "/" + ad.get("id").getAsString()))
                return ad;
        }
        return Reply.error(404, "no ad today");
    }

    static Object adDisplayed(Call c) {
        adsDisplayed.add(c.part(1) + "/" + c.part(2));
        return Map.of("success", "true");
    }

    /** A code of the voucher file gives its products to the user who redeems it. */
    static Object redeemVoucher(Call c) throws IOException {
        JsonObject request = c.json();
        String code = request.get("voucher_code").getAsString();
        for (JsonElement e : array("vouchers.json")) {
            JsonObject voucher = e.getAsJsonObject();
            if (!voucher.get("code").getAsString().equalsIgnoreCase(code)) continue;
            JsonObject answer = voucher.deepCopy();
            answer.add("user", request.get("user"));
            return answer;
        }
        return Reply.error(404, "no such voucher");
    }

    /** The elements tagged key=value inside the box of the two corners, each marked with its type "key_value". */
    static Object osmElements(Call c) {
        String key = c.part(1), value = c.part(2);
        double minLat = Math.min(c.number(3), c.number(5)), maxLat = Math.max(c.number(3), c.number(5));
        double minLon = Math.min(c.number(4), c.number(6)), maxLon = Math.max(c.number(4), c.number(6));
        JsonArray elements = new JsonArray();
        for (JsonElement e : array("osm.json")) {
            JsonObject el = e.getAsJsonObject(), tags = el.getAsJsonObject("tags");
            double lat = el.get("lat").getAsDouble(), lon = el.get("lon").getAsDouble();
            if (tags == null || !tags.has(key) || !tags.get(key).getAsString().equals(value)) continue;
            if (lat < minLat || lat > maxLat || lon < minLon || lon > maxLon) continue;
            JsonObject found = el.deepCopy();
            found.addProperty("osmType", key + "_" + value);
            elements.add(found);
        }
        if (elements.isEmpty()) return listOrEmpty(elements);
        JsonObject answer = new JsonObject();
        answer.add("elements", elements);
        return answer;
    }

    /** The categories, each with the number of posts in it. */
    static Object blogCategories(Call c) {
        JsonObject blog = data("blog.json").getAsJsonObject();
        JsonArray categories = new JsonArray();
        for (JsonElement e : blog.getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject().deepCopy();
            JsonElement id = category.get("id");
            category.addProperty("count", filter(blog.getAsJsonArray("posts"), p -> p.has("categories") && p.getAsJsonArray("categories").contains(id)).size());
            categories.add(category);
        }
        return categories;
    }

    private static JsonArray hotelsOf(String country) {
        JsonObject countries = data("hotels.json").getAsJsonObject().getAsJsonObject("countries");
        if (!country.equalsIgnoreCase("XX")) {
            JsonArray hotels = countries.getAsJsonArray(country.toLowerCase());
            return hotels == null ? new JsonArray() : hotels;
        }
        JsonArray all = new JsonArray();
        countries.entrySet().forEach(e -> all.addAll(e.getValue().getAsJsonArray()));
        return all;
    }

    private static JsonArray allHotels() {
        return hotelsOf("XX");
    }

    static Object countryHotels(Call c) {
        return listOrEmpty(hotelsOf(c.part(1)));
    }

    /** Hotels of a country ("XX": any) within a radius in km of a point, nearest first; the guest's country picks none out. */
    private static JsonArray nearby(Call c) {
        return objects(near(hotelsOf(c.part(1)), c.number(2), c.number(3), c.number(4) * 1000));
    }

    static Object nearbyHotels(Call c) {
        return listOrEmpty(nearby(c));
    }

    static Object nearbyHotelCount(Call c) {
        return Map.of("count", nearby(c).size());
    }

    static Object favouriteHotels(Call c) {
        JsonArray ids = data("hotels.json").getAsJsonObject().getAsJsonArray("favourites");
        return listOrEmpty(filter(allHotels(), h -> ids.contains(h.get("hotel_id"))));
    }

    static Object travelPlan(Call c) {
        JsonObject plan = plans.get(c.part(1));
        return plan != null ? plan : Reply.error(404, "no travel plan for this user");
    }

    /** A new plan gets the next id and becomes its user's plan. */
    static synchronized Object createTravelPlan(Call c) throws IOException {
        JsonObject plan = c.json();
        plan.addProperty("id", ++lastPlanId);
        plans.put(plan.get("user").getAsString(), plan);
        return plan;
    }

    /** An update replaces the user's plan (keeping its id); a user without a plan gets 404, on which the app creates one. */
    static synchronized Object updateTravelPlan(Call c) throws IOException {
        JsonObject plan = c.json();
        JsonObject old = plans.get(plan.get("user").getAsString());
        if (old == null) return Reply.error(404, "no travel plan for this user");
        plan.add("id", old.get("id"));
        plans.put(plan.get("user").getAsString(), plan);
        return Map.of("success", "true", "id", plan.get("id").getAsString());
    }

    /** The forecast days of the data file from today on, keyed yyMMdd. */
    static JsonObject auroraForecast(Call c) {
        JsonObject days = new JsonObject();
        LocalDate day = LocalDate.now();
        for (JsonElement f : data("aurora.json").getAsJsonObject().getAsJsonArray("forecast")) {
            days.add(day.format(DateTimeFormatter.ofPattern("yyMMdd")), f);
            day = day.plusDays(1);
        }
        return days;
    }

    /** The sightings; a date of the data file given as a time alone ("21:40:00+00:00") is of the day the server started. */
    private static synchronized JsonArray sightings() {
        JsonObject aurora = data("aurora.json").getAsJsonObject();
        JsonArray sightings = aurora.getAsJsonArray("sightings");
        if (!aurora.has("dated")) {
            for (JsonElement e : sightings) {
                JsonObject s = e.getAsJsonObject();
                if (!s.get("date").getAsString().contains("T"))
                    s.addProperty("date", LocalDate.now() + "T" + s.get("date").getAsString());
            }
            aurora.addProperty("dated", true);
        }
        return sightings;
    }

    private static JsonObject sighting(String id) {
        for (JsonElement e : sightings())
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    static synchronized Object todaysSightings(Call c) {
        LocalDate today = LocalDate.now();
        return filter(sightings(), s -> OffsetDateTime.parse(s.get("date").getAsString(), SIGHTING_DATE)
                .atZoneSameInstant(ZoneId.systemDefault()).toLocalDate().equals(today));
    }

    static Object postSighting(Call c) throws IOException {
        JsonObject sighting = c.json();
        synchronized (Backend.class) {
            sightings().add(sighting);
        }
        for (BlockingQueue<JsonObject> listener : sightingListeners) listener.add(sighting);
        return sighting;
    }

    /** The user of the X-User header votes once: an upvote takes back their downvote and the other way round. */
    static synchronized Object vote(Call c) {
        JsonObject sighting = sighting(c.part(1));
        if (sighting == null) return Reply.error(404, "no such sighting");
        String user = c.header("X-User") == null ? "" : c.header("X-User");
        boolean up = c.part(2).equals("upvote");
        for (String votes : List.of("upvotes", "downvotes")) if (!sighting.has(votes)) sighting.add(votes, new JsonObject());
        sighting.getAsJsonObject(up ? "downvotes" : "upvotes").remove(user);
        sighting.getAsJsonObject(up ? "upvotes" : "downvotes").addProperty(user, 1);
        return sighting;
    }

    static synchronized Object deleteSighting(Call c) {
        JsonObject sighting = sighting(c.part(1));
        if (sighting == null) return Reply.error(404, "no such sighting");
        sightings().remove(sighting);
        return sighting;
    }

    /** Server-sent events: each sighting posted from now on, and "no-new-sighting" every 20 s while none comes. */
    static Object sightingEvents(Call c) {
        BlockingQueue<JsonObject> queue = new LinkedBlockingQueue<>();
        sightingListeners.add(queue);
        c.ex.getResponseHeaders().set("Content-Type", "text/event-stream");
        try (OutputStream out = c.ex.getResponseBody()) {
            c.ex.sendResponseHeaders(200, 0);
            while (true) {
                JsonObject sighting = queue.poll(20, TimeUnit.SECONDS);
                String event = sighting == null ? "event: no-new-sighting\ndata: \n\n" : "data: " + GSON.toJson(sighting) + "\n\n";
                out.write(event.getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            // the app closed the stream, or the server stops
        } finally {
            sightingListeners.remove(queue);
        }
        return null;
    }
}
