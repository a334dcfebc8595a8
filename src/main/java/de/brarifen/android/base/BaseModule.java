/*
 * Declares what every feature module supplies: a name, the key of the setting that enables it, and
 * an init step that answers through a Callback, which carries a NavigationItem whether init
 * succeeded or failed.
 */
package de.brarifen.android.base;

import android.app.Application;

import de.brarifen.android.base.util.NavigationItem;

/**
 * A feature module: it initialises itself at start-up and reports its drawer entry through the
 * callback (or its failure, which leaves the module deactivated).
 */
public interface BaseModule {
    void init(Application app, Callback callback);

    String getName();

    /**
     * The configuration key that decides whether this module is enabled.
     */
    String getConfigFlag();

    interface Callback {
        void onSuccess(NavigationItem navigationItem);

        void onFailure(NavigationItem navigationItem);
    }
}
