/*
 * Sets up the wall module. On init it stores a random wall name taken from a string array if none
 * is saved yet. It then passes a navigation entry that opens WallFragment to the callback.
 * getConfigFlag and getName return fixed constants.
 */
package de.brarifen.android.wall;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import de.brarifen.android.base.BaseModule;
import de.brarifen.android.base.util.NavigationItem;
import de.brarifen.android.wall.fragments.WallFragment;

import java.util.Random;

public class Wall implements BaseModule {
    public static final String CONFIG_FLAG = "plugin_wall_enabled", NAME = "Wall";

    @Override
    public void init(Application application, Callback callback) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(application);

        // Assign a random default wall name on first start
        if(TextUtils.isEmpty(sharedPreferences.getString("wall_name", ""))){
            String[] names = application.getResources().getStringArray(R.array.names);

            // nextInt(names.length) gives an index from 0 to length minus 1; for example, with 5
            // names it picks 0 to 4.
            sharedPreferences.edit().putString("wall_name", names[new Random().nextInt(names.length)]).apply();
        }

        NavigationItem navigationItem = new NavigationItem(R.id.nav_wall, 350, R.string.wall, R.drawable.ic_edit_black_24dp, WallFragment.class);

        // Called synchronously on every init, whether or not a name was just assigned.
        callback.onSuccess(navigationItem);
    }

    @Override
    public String getConfigFlag() {
        return CONFIG_FLAG;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
