/*
 * Sets up the northern lights module: init fetches aurora forecasts over the network, stores them
 * through a new FireBaseNorthernLightsManager, and then hands the caller a navigation entry that
 * opens AuroraFragment. The fetch's success and failure both answer with callback.onSuccess and
 * the same item, so the entry is offered whether or not forecasts were loaded. removeClouds is a
 * static flag set by the constructors, so every instance shares it.
 */
package de.brarifen.android.northernlights;

import android.app.Application;

import de.brarifen.android.aurora.fragments.AuroraFragment;
import de.brarifen.android.base.BaseModule;
import de.brarifen.android.base.managers.BaseManager;
import de.brarifen.android.base.util.NavigationItem;
import de.brarifen.android.northernlights.R;
import de.brarifen.android.northernlights.managers.ApiManager;
import de.brarifen.android.northernlights.managers.FireBaseNorthernLightsManager;

public class Northernlights implements BaseModule {
    public static final String NAME = "Northernlights";
    public static final String CONFIG_FLAG = "plugin_northernlights_enabled";
    /**
     * Static but assigned through this in both constructors, so the instance built last decides
     * the value for all.
     */
    public static boolean removeClouds;

    public Northernlights() {
        this.removeClouds = false;
    }
    public Northernlights(boolean removeBaseMapClouds) {
        this.removeClouds = removeBaseMapClouds;
    }

    @Override
    public void init(Application application, final Callback callback) {
        ApiManager apiManager = new ApiManager(application);
        // The final false is the debug argument, so getService keeps the HTTP client's cache for
        // this fetch.
        apiManager.fetchAuroraForecasts(new FireBaseNorthernLightsManager(application), application, new BaseManager.Callback() {
            @Override
            public void onSuccess() {
                callback.onSuccess(new NavigationItem(
                        R.id.nav_northernlights,
                        400,
                        R.string.northernlights,
                        R.drawable.ic_notifications_active_black_24dp,
                        AuroraFragment.class)
                );
            }

            @Override
            public void onFailure() {
                // Same item as on success, so the module stays available when the fetch fails.
                callback.onSuccess(new NavigationItem(
                        R.id.nav_northernlights,
                        400,
                        R.string.northernlights,
                        R.drawable.ic_notifications_active_black_24dp,
                        AuroraFragment.class)
                );
            }
        }, false);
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
