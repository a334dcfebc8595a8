/*
 * Holds one sighting's seven values. The full constructor assigns every argument to its field, and
 * after that the class has only getters, so nothing in it changes a field. The no-arg constructor
 * leaves every reference null.
 */
package de.brarifen.android.northernlights.model;

import android.location.Location;

import java.util.Date;

/**
 * A reported northern lights sighting, as it is written to and read from the database.
 */
public class NorthernlightSighting {
    private String id;
    private String user;
    private Date date;
    private Location location;
    private String title;
    private String description;
    /**
     * votes is a primitive, so it is 0 rather than null when left unset.
     */
    private int votes;

    // Needed by the database mapper.
    @SuppressWarnings("unused")
    public NorthernlightSighting() {
    }

    public NorthernlightSighting(String id, String user, Date date, Location location, String title, String description, int votes) {
        this.id = id;
        this.user = user;
        this.date = date;
        this.location = location;
        this.title = title;
        this.description = description;
        this.votes = votes;
    }

    public String getId() {
        return id;
    }

    public String getUser() {
        return user;
    }

    public Date getDate() {
        return date;
    }

    public Location getLocation() {
        return location;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getVotes() {
        return votes;
    }
}
