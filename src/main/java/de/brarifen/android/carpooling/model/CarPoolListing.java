package de.brarifen.android.carpooling.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One listing of the rides service, {link, from, to, date, time}; drivers and passengers differ only
 * by their class.
 */
public abstract class CarPoolListing implements CarPooler {
    private String link;
    private String from;
    private String to;
    private String date;
    private String time;

    @Override
    public String getDate() {
        return date;
    }

    @Override
    public String getTime() {
        return time;
    }

    @Override
    public String getFrom() {
        return from;
    }

    @Override
    public String getTo() {
        return to;
    }

    @Override
    public String getLink() {
        return link;
    }

    /**
     * The date comes as yyyy-MM-dd; one that can't be read sorts first.
     */
    @Override
    public Date date() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
        } catch (ParseException | NullPointerException e) {
            return new Date(0);
        }
    }
}
