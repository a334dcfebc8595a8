// Stand-in for Wikipedia (wikipedia_api_url, wikipedia_url): the geosearch query of its API over the articles of
// wikipedia.json in the asked language, and each article as a page (wiki/?curid=<pageid>).
package de.brarifen.server;

import static de.brarifen.server.LocalServer.data;
import static de.brarifen.server.LocalServer.distance;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.brarifen.server.LocalServer.Call;
import de.brarifen.server.LocalServer.Reply;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Serves a geosearch over wikipedia.json's articles in the path's language, nearest first, and one
 * page per article; unlike the MediaWiki API, any other action or list gets a 400.
 */
final class Wikipedia {
    private Wikipedia() {
    }

    private static JsonArray articles(String lang) {
        JsonArray articles = data("wikipedia.json").getAsJsonObject().getAsJsonArray(lang);
        return articles == null ? new JsonArray() : articles;
    }

    /** action=query&list=geosearch&gscoord=lat|lon&gsradius=metres&gslimit=n: the articles within the radius, nearest first. */
    static Object geosearch(Call c) {
        if (!"query".equals(c.query("action")) || !"geosearch".equals(c.query("list")))
            return Reply.error(400, "only action=query&list=geosearch is served");
        String[] coord = c.query("gscoord").split("\\|");
        double lat = Double.parseDouble(coord[0]), lon = Double.parseDouble(coord[1]);
        double radius = c.query("gsradius") == null ? 10000 : Double.parseDouble(c.query("gsradius"));
        int limit = c.query("gslimit") == null ? 10 : Integer.parseInt(c.query("gslimit"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : articles(c.part(1))) {
            JsonObject a = e.getAsJsonObject();
            double d = distance(a, lat, lon);
            if (d > radius) continue;
            JsonObject hit = new JsonObject();
            hit.add("pageid", a.get("pageid"));
            hit.addProperty("ns", 0);
            hit.add("title", a.get("title"));
            hit.add("lat", a.get("lat"));
            hit.add("lon", a.get("lon"));
            hit.addProperty("dist", Math.round(d * 10) / 10.0);
            hit.addProperty("primary", "");
            found.add(hit);
        }
        found.sort(Comparator.comparingDouble(h -> h.get("dist").getAsDouble()));
        JsonArray geosearch = new JsonArray();
        found.stream().limit(limit).forEach(geosearch::add);
        JsonObject query = new JsonObject(), answer = new JsonObject();
        query.add("geosearch", geosearch);
        answer.addProperty("batchcomplete", "");
        answer.add("query", query);
        return answer;
    }

    static Object article(Call c) {
        for (JsonElement e : articles(c.part(1))) {
            JsonObject a = e.getAsJsonObject();
            // A matching article's page holds just its title and its text in one paragraph, unlike
            // a rendered Wikipedia article.
            if (a.get("pageid").getAsString().equals(c.query("curid")))
                return Media.html(Media.escape(a.get("title").getAsString()), "<p>" + Media.escape(a.get("text").getAsString()) + "</p>");
        }
        return Reply.error(404, "no such article");
    }
}
