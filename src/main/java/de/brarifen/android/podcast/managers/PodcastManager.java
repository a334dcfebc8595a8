/*
 * One read method returns the whole episode map; filling and storing it are left to the
 * implementation.
 */
package de.brarifen.android.podcast.managers;

import java.util.Map;

import de.brarifen.android.podcast.model.Podcast;

/**
 * Holds the known podcast episodes, keyed by their MP3 address.
 */
public interface PodcastManager {
    Map<String, Podcast> getPodcasts();
}
