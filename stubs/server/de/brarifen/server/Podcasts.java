// Stand-in for the podcast RSS feeds (podcast_feeds): each feed of podcasts.json written out as RSS 2.0 with the
// iTunes image tag, its episodes in the fields of the app's Podcast model.
package de.brarifen.server;

import static de.brarifen.server.LocalServer.data;
import static de.brarifen.server.Media.escape;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.brarifen.server.LocalServer.Call;
import de.brarifen.server.LocalServer.Reply;

final class Podcasts {
    private Podcasts() {
    }

    static Object feed(Call c) {
        JsonObject feed = data("podcasts.json").getAsJsonObject().getAsJsonObject(c.part(1));
        if (feed == null) return Reply.error(404, "no such feed");
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\">\n<channel>\n");
        rss.append("<title>").append(escape(feed.get("title").getAsString())).append("</title>\n");
        rss.append("<description>").append(escape(feed.get("description").getAsString())).append("</description>\n");
        for (JsonElement e : feed.getAsJsonArray("episodes")) {
            JsonObject p = e.getAsJsonObject();
            rss.append("<item>\n<title>").append(escape(p.get("title").getAsString())).append("</title>\n")
                    .append("<description>").append(escape(p.get("description").getAsString())).append("</description>\n")
                    .append("<pubDate>").append(escape(p.get("pubDate").getAsString())).append("</pubDate>\n")
                    .append("<enclosure url=\"").append(escape(p.get("mp3").getAsString())).append("\" type=\"audio/mpeg\"/>\n")
                    .append("<itunes:image href=\"").append(escape(p.get("image_url").getAsString())).append("\"/>\n</item>\n");
        }
        return Reply.text("application/rss+xml", rss.append("</channel>\n</rss>\n").toString());
    }
}
