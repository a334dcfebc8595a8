package de.brarifen.android.base.managers;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.google.android.gms.maps.model.LatLng;

import de.brarifen.android.base.BaseModule;

/**
 * Place data is selected by type strings; init and reset accept several types at once.
 */
public interface IPlaceManager {
    void close();

    void reset(Context context, String... type);

    void init(Context context, BaseModule.Callback cb, String... type);

    LiveData<?> getAllLiveData(String type);

    LiveData<?> getLiveData(long id, String type);

    LiveData<?> getLiveData(long[] ids, String type);

    /**
     * Returns places within radius of the given coordinates.
     */
    LiveData<?> getNearby(LatLng coordinates, int radius);

    LiveData<Integer> getCount(String type);
}
