// Stand-in for com.google.firebase:firebase-database (not served): the data at one node of the
// in-memory tree.
package com.google.firebase.database;

import java.util.Date;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public DataSnapshot child(String path) {
        Object child = value instanceof Map ? ((Map<?, ?>) value).get(path) : null;
        return new DataSnapshot(path, child);
    }

    /** The value as the given type (String, boxed numbers, Boolean, Date), or null when there is none. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (valueType == Long.class) return (T) Long.valueOf(number.longValue());
            if (valueType == Integer.class) return (T) Integer.valueOf(number.intValue());
            if (valueType == Double.class) return (T) Double.valueOf(number.doubleValue());
            if (valueType == Float.class) return (T) Float.valueOf(number.floatValue());
            if (valueType == Date.class) return (T) new Date(number.longValue());
        }
        // A map asked for as one of the app's classes throws ClassCastException here, whereas
        // Firebase builds that object from the map's children.
        return valueType.cast(value);
    }
}
