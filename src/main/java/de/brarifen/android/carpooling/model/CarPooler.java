/*
 * Accessors for a carpool entry's date, time, route, link and Date value.
 */
package de.brarifen.android.carpooling.model;

import java.util.Date;

public interface CarPooler {

    String getDate();
    String getTime();
    String getFrom();
    String getTo();
    String getLink();

    Date date();
}
