/*
 * Serializable wrapper around a list of entries of type T; getResults returns that field directly.
 */
package de.brarifen.android.carpooling.model;

import java.io.Serializable;
import java.util.List;

public class CarPoolerResult<T> implements Serializable {

    private List<T> results;

    public List<T> getResults() {
        return results;
    }
}
