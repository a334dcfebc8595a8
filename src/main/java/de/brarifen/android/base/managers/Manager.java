package de.brarifen.android.base.managers;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.google.android.gms.maps.model.LatLng;

import de.brarifen.android.base.model.IPlace;

import java.util.List;

public interface Manager {
    int TYPE_PLACE = 1;
    int TYPE_TOUR = 2;
    int TYPE_CAMPSITE = 3;
    int TYPE_HOTEL = 4;
    int DEFAULT_PLACE_TYPE = 4; // TYPE_HOTEL
    int TYPE_GASSTATION = 5;
    int TYPE_AIRBNBLISTING = 6;
    int TYPE_ATM = 7;
    int TYPE_BUSSTOP = 8;
    int TYPE_SUPERMARKET = 9;
    int TYPE_NORTHERNLIGHTS = 10;
    int TYPE_BLOGPOST = 11;
    int TYPE_BLOGCATEGORY = 12;
    int TYPE_CAFE = 13;
    int TYPE_ATTRACTION = 14;
    int TYPE_VIEWPOINT = 15;
    int TYPE_FUEL = 16;
    int TYPE_AERSLABELGIR = 17;

    Integer[] enabledPlaceTypes();

    void init(Context context, String... type);

    void reset(Context context, String... type);

    LiveData<List<IPlace>> getAsLiveData(long[] ids, int type);

    LiveData<List<IPlace>> getAllAsLiveData(int type);

    LiveData<List<IPlace>> getNearby(int type, LatLng coordinates, int radius);

    LiveData<List<IPlace>> getPlaceByIdLiveData(long id, int type);

    void close();

    LiveData<Integer> getCount(int type);
}
