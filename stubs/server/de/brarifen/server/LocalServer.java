// Stand-in for every server the app calls (its own backend, OpenWeatherMap's forecast, Wikipedia's API, the podcast
// feeds, the image, video and e-book hosts and Lundi's question answering): one HTTP server at the settings' local
// port that answers from the JSON files in stubs/server/data. The paths it serves are listed here; Backend, Weather,
// Wikipedia, Podcasts, Lundi and Media do the work.
package de.brarifen.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each request is matched against ROUTES in list order, and the first entry whose pattern and
 * method both fit answers it. A path that some pattern matches but only under other methods gets
 * 405, and a path no pattern matches gets 404. A RuntimeException thrown while routing or
 * answering becomes a 400 whose message is the exception text. A route's result goes out through
 * Gson unless it is already a Reply; a null result means the route wrote to the exchange itself,
 * as the event stream does. Data files load on first use into one shared map, so whatever Backend
 * changes in them stays until the JVM ends.
 */
public final class LocalServer {
    /** The port of the settings (src/main/res/values/settings.xml). */
    public static final int PORT = 8765;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static Path dataDir = Path.of("stubs/server/data");
    private static final Map<String, JsonElement> DATA = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static ExecutorService threads;

    /** How a path is answered: a returned value goes out as JSON unless it is a Reply; null: the route answered itself. */
    interface Route {
        Object answer(Call call) throws IOException;
    }

    private record Entry(String method, Pattern path, Route route) {
    }

    private static Entry route(String method, String path, Route route) {
        return new Entry(method, Pattern.compile(path), route);
    }

    private static final String NUM = "(-?[0-9.]+(?:E-?[0-9]+)?)";
    private static final String SEG = "([^/]+)";

    private static final List<Entry> ROUTES = List.of(
            // the app's own backend (backend_base_url)
            route("GET", "/api/items", c -> data("items.json")),
            route("GET", "/api/experiences", c -> data("experiences.json")),
            route("GET", "/api/suggestions/coordinates/" + NUM + "," + NUM, Backend::suggestions),
            route("POST", "/api/devices", Backend::registerDevice),
            route("GET", "/api/ads/today/" + SEG, Backend::todaysAd),
            route("GET", "/api/ads/displayed/" + SEG + "/" + SEG, Backend::adDisplayed),
            route("POST", "/api/vouchers/redeem", Backend::redeemVoucher),
            route("GET", "/api/regions", c -> data("regions.json")),
            route("GET", "/api/currencies", c -> data("currencies.json")),
            route("GET", "/api/gasstations", c -> data("gasstations.json")),
            route("GET", "/api/aerslabelgirs", c -> data("aerslabelgirs.json")),
            route("GET", "/api/osm/" + SEG + "/" + SEG + "/" + NUM + "/" + NUM + "/" + NUM + "/" + NUM, Backend::osmElements),
            route("GET", "/api/blog/posts", c -> data("blog.json").getAsJsonObject().get("posts")),
            route("GET", "/api/blog/pages", c -> data("blog.json").getAsJsonObject().get("pages")),
            route("GET", "/api/blog/categories", Backend::blogCategories),
            route("GET", "/api/booking_hotels/hotels/" + SEG + "/minified", Backend::countryHotels),
            route("GET", "/api/booking_hotels/hotels/" + SEG + "/" + NUM + "/" + NUM + "/" + NUM + "/" + SEG, Backend::nearbyHotels),
            route("GET", "/api/booking_hotels/hotels/" + SEG + "/" + NUM + "/" + NUM + "/" + NUM + "/" + SEG + "/count", Backend::nearbyHotelCount),
            route("GET", "/api/booking_hotels/favourites", Backend::favouriteHotels),
            route("GET", "/api/booking-hotels/favourites/ids", c -> data("hotels.json").getAsJsonObject().get("favourites")),
            route("GET", "/api/places", c -> data("places.json")),
            route("GET", "/api/tours", c -> data("tours.json")),
            route("GET", "/api/travelcountdowntodoitems", c -> data("todoitems.json")),
            route("GET", "/api/travelplans/" + SEG, Backend::travelPlan),
            route("POST", "/api/travelplans", Backend::createTravelPlan),
            route("PUT", "/api/travelplans", Backend::updateTravelPlan),
            route("GET", "/api/aurora/forecast", Backend::auroraForecast),
            route("GET", "/api/aurora/sightings/today", Backend::todaysSightings),
            route("POST", "/api/aurora/sightings", Backend::postSighting),
            route("GET", "/api/aurora/sightings/" + SEG + "/(upvote|downvote)", Backend::vote),
            route("DELETE", "/api/aurora/sightings/" + SEG, Backend::deleteSighting),
            route("GET", "/sse/aurora/sightings", Backend::sightingEvents),
            route("POST", "/api/lundi/chat", Lundi::chat),
            route("POST", "/api/lundi/transcription", Lundi::transcription),
            route("GET", "/api/lundi/questions/" + SEG, Lundi::questions),
            route("GET", "/api/(places|experiences|blog/pages|blog/posts|booking-hotels)/" + SEG + "/image", Media::image),
            // OpenWeatherMap (open_weather_map_api_url, openweathermap_image_base_url)
            route("GET", "/openweathermap/forecast", Weather::forecast),
            // Wikipedia (wikipedia_api_url, wikipedia_url)
            route("GET", "/wikipedia/" + SEG + "/w/api.php", Wikipedia::geosearch),
            route("GET", "/wikipedia/" + SEG + "/wiki/.*", Wikipedia::article),
            // podcast feeds (podcast_feeds)
            route("GET", "/podcasts/" + SEG + "\\.rss", Podcasts::feed),
            // e-books (ebook_url, ebook_fernwehmacher_url), web pages (site_base_url), pictures, audio and video
            route("GET", "/ebooks/" + SEG + "\\.pdf", Media::ebook),
            route("GET", ".*\\.(png|jpg|jpeg|webp|gif)", Media::image),
            route("GET", ".*\\.(mp3|mp4|m4a)", Media::audio),
            route("GET", "/site(/.*)?", Media::page));

    private LocalServer() {
    }

    /** Runs on its own: `java -cp <test class path> de.brarifen.server.LocalServer [data folder]`. */
    public static void main(String[] args) throws IOException {
        if (args.length > 0) dataDir = Path.of(args[0]);
        start();
        System.out.println("Serving " + dataDir.toAbsolutePath() + " at http://localhost:" + PORT);
    }

    /** Starts serving at the settings' port, beside a program in the same JVM; stop() ends it. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        threads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress(PORT), 0);
        server.createContext("/", LocalServer::handle);
        server.setExecutor(threads);
        server.start();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        threads.shutdownNow();
        server = null;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            boolean pathKnown = false;
            for (Entry e : ROUTES) {
                Matcher m = e.path.matcher(path);
                if (!m.matches()) continue;
                pathKnown = true;
                // A route with a matching pattern but another method does not end the search, so a
                // later entry with the same path and the right method can still answer.
                if (!e.method.equals(ex.getRequestMethod())) continue;
                Object answer = e.route.answer(new Call(ex, m));
                if (answer != null) send(ex, answer instanceof Reply r ? r : Reply.json(200, answer));
                return;
            }
            send(ex, pathKnown ? Reply.error(405, "method not allowed") : Reply.error(404, "no such path"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, Reply.error(400, String.valueOf(e)));
        }
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        ex.getResponseHeaders().set("Content-Type", reply.type);
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        // For HttpServer, a length of -1 means the response has no body; any other length is sent
        // as a fixed Content-Length.
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** The contents of a data file, read once; what is stored later changes this copy. */
    static JsonElement data(String file) {
        return DATA.computeIfAbsent(file, f -> {
            try (Reader in = Files.newBufferedReader(dataDir.resolve(f))) {
                return JsonParser.parseReader(in);
            } catch (IOException e) {
                throw new IllegalStateException("data file " + f, e);
            }
        });
    }

    static JsonArray array(String file) {
        return data(file).getAsJsonArray();
    }

    /** Latitude and longitude of a JSON object in any of the app's model shapes, or null. */
    static double[] position(JsonObject o) {
        if (o.has("latitude") && !o.get("latitude").isJsonNull())
            return new double[]{o.get("latitude").getAsDouble(), o.get("longitude").getAsDouble()};
        if (o.has("lat")) return new double[]{o.get("lat").getAsDouble(), o.get("lon").getAsDouble()};
        if (o.has("hotel_data")) return position(o.getAsJsonObject("hotel_data").getAsJsonObject("location"));
        if (o.has("geo") && o.get("geo").getAsString().contains(",")) {
            String[] p = o.get("geo").getAsString().split(",");
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        }
        return null;
    }

    /** Great-circle distance in metres, or infinity for an object without a position. */
    static double distance(JsonObject o, double lat, double lon) {
        double[] p = position(o);
        if (p == null) return Double.POSITIVE_INFINITY;
        double dLat = Math.toRadians(p[0] - lat), dLon = Math.toRadians(p[1] - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(p[0])) * Math.pow(Math.sin(dLon / 2), 2);
        // This is the haversine formula, with 6371000 m as the Earth's radius.
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** One request: its path groups, query, headers and body. */
    static final class Call {
        final HttpExchange ex;
        private final Matcher path;
        private byte[] body;

        Call(HttpExchange ex, Matcher path) {
            this.ex = ex;
            this.path = path;
        }

        String part(int group) {
            return URLDecoder.decode(path.group(group), StandardCharsets.UTF_8);
        }

        double number(int group) {
            return Double.parseDouble(path.group(group));
        }

        String query(String name) {
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String pair : q.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals(name)) return kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            }
            return null;
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        byte[] body() throws IOException {
            if (body == null) body = ex.getRequestBody().readAllBytes();
            return body;
        }

        JsonObject json() throws IOException {
            return JsonParser.parseString(new String(body(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** A status, a content type and the bytes to send. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply error(int status, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("error", message);
            return json(status, o);
        }

        static Reply text(String type, String text) {
            return new Reply(200, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
