/*
 * Keeps the latest to-do items as one JSON string under the key "items" in a private
 * SharedPreferences file named after the package. persistItems writes the list and getItems reads
 * it back. The file is opened in the constructor, and both init methods do nothing.
 */
package de.brarifen.android.travelcountdown.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.brarifen.android.base.interfaces.BaseCallback;
import de.brarifen.android.base.managers.BaseManager;
import de.brarifen.android.travelcountdown.model.TravelCountdownTodoItem;

import java.util.LinkedList;
import java.util.List;

public class TravelCountdownTodoItemManager implements BaseManager {
    private SharedPreferences mSharedPreferences;

    public TravelCountdownTodoItemManager(Context context){
        mSharedPreferences = context.getSharedPreferences(context.getPackageName()+".TRAVELCOUNTDOWN", Context.MODE_PRIVATE);
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void init(Context context, BaseCallback callback) {

    }

    public void persistItems(List<TravelCountdownTodoItem> travelCountdownTodoItems){
        Gson gson = new Gson();
        String json = gson.toJson(travelCountdownTodoItems);

        // Replaces any earlier list completely rather than merging with it.
        mSharedPreferences.edit().putString("items", json).apply();
    }

    public List<TravelCountdownTodoItem> getItems(){
        List<TravelCountdownTodoItem> travelCountdownTodoItems;
        String json = mSharedPreferences.getString("items", null);

        // Covers both a missing key, which returns null, and a stored empty string.
        if(!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();

            // The anonymous TypeToken keeps the generic element type, so Gson builds
            // TravelCountdownTodoItem objects rather than generic maps.
            travelCountdownTodoItems = gson.fromJson(json, new TypeToken<List<TravelCountdownTodoItem>>() {
            }.getType());
        } else {
            Log.e("MonaLisaApp", TravelCountdownTodoItemManager.class.getSimpleName() + "::" + "getItems" + ": List was empty.");

            // Returns an empty, changeable list instead of null, so callers can iterate it without
            // a check.
            travelCountdownTodoItems = new LinkedList<>();
        }


        return travelCountdownTodoItems;
    }
}
