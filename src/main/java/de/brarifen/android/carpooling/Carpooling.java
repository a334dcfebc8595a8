/*
 * Registers the carpooling module with the base app. init immediately reports success with a
 * navigation item that opens CarPoolerFragment, so the module does no asynchronous setup.
 * getConfigFlag returns the key under which the module is switched on, and getName returns its
 * fixed name.
 */
package de.brarifen.android.carpooling;

import android.app.Application;

import de.brarifen.android.base.BaseModule;
import de.brarifen.android.base.util.NavigationItem;
import de.brarifen.android.carpooling.R;
import de.brarifen.android.carpooling.fragments.CarPoolerFragment;

public class Carpooling implements BaseModule
{
    public static final String CONFIG_FLAG = "plugin_carpooling_enabled";
    public static final String NAME = "Carpooling";

    @Override
    public void init(Application application, Callback callback) {
        // The callback fires synchronously inside init, so the caller receives the navigation item
        // before init returns.
        callback.onSuccess(new NavigationItem(R.id.nav_carpooling, 600, R.string.carpooling, R.drawable.ic_directions_car_black_24dp, CarPoolerFragment.class));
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
