/*
 * Mutable bean for one episode. Every setter overwrites its field, and pubDate stays null until it
 * is set. getFilename derives a name from the mp3 field alone.
 */
package de.brarifen.android.podcast.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One episode of a podcast feed. The map of episodes is saved with Java serialisation, so this
 * class stays Serializable.
 */
public class Podcast implements Serializable {
    private String title = "";
    private String description = "";
    private String mp3 = "";
    private String image_url = "";
    private Date pubDate;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMp3() {
        return mp3;
    }

    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }

    /**
     * The name of the episode's audio file without its extension: the last part of the MP3 address,
     * e.g. "episode-12" for "https://host/feed/episode-12.mp3?src=rss".
     */
    public String getFilename() {
        // Query and fragment are removed first, so a '/' or '.' inside them cannot move the cuts
        // below.
        String name = mp3.replaceAll("[?#].*$", "");
        // lastIndexOf returns -1 when there is no '/', so +1 keeps the whole string.
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with its only dot whole, e.g. ".mp3" stays ".mp3"; a
        // name without a dot (-1) is returned unchanged.
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
