/*
 * Contract for a store of northern lights sightings, their seen state, the latest sighting time
 * and cached aurora forecasts, plus reporting a sighting. ApiManager uses only
 * persistAuroraForecasts from it.
 */
package de.brarifen.android.northernlights.managers;

import android.content.Context;

import de.brarifen.android.base.managers.BaseManager;
import de.brarifen.android.northernlights.model.NorthernlightSighting;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface NorthernLightsManager extends BaseManager {
    List<NorthernlightSighting> getNorthernlightsSightings(ArrayList<String> ids);

    NorthernlightSighting getNorthernlightsSightingById(String id);

    void addNorthernlightSighting(NorthernlightSighting northernlightSighting);

    void removeNorthernlightSighting(NorthernlightSighting northernlightSighting);

    void replaceNorthernlightSighting(NorthernlightSighting northernlightSighting);

    /**
     * True means the sighting counts as both recent and unseen; the Firebase implementation also
     * records the date and ID while deciding.
     */
    boolean newNorthernlightSighting(Date createdAt, String id);

    void reportNorthernLights(Context context, NorthernlightSighting northernlightsSighting);

    /**
     * Marks a sighting ID as seen so later newness checks reject it.
     */
    void userSawNorthernlightSighting(String key);

    long getLastNorthernlightSightingDate();

    /**
     * Takes a boxed Long, so a null argument fails when the implementation compares it.
     */
    void setLastNorthernlightSightingDate(Long lastNorthernlightsSightingDate);

    void persistAuroraForecasts(Map<String, Integer> forecasts);

    /**
     * Returns the forecasts last passed to persistAuroraForecasts, or an empty map when none are
     * stored.
     */
    Map<String, Integer> getAuroraForecasts();

    List<NorthernlightSighting> getNorthernlightSightings();

    HashMap<String, String> getmMarkerNorthernlightsSightingMap();

    void setmMarkerNorthernlightsSightingMap(HashMap<String, String> mMarkerNorthernlightsSightingMap);
}
