/*
 * An abstract application class: subclasses supply getDataManager() and getManager(), while the
 * billing manager and analytics are created on first use and kept for the app's lifetime. Events
 * sent through trackEvent or gaTrackEvent go to logcat and to analytics, and the category is
 * turned into a valid event name. The class also reports whether a network is connected and which
 * activity the launcher starts.
 */
package de.brarifen.android.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.brarifen.android.base.managers.DataManager;
import de.brarifen.android.base.managers.IapManager;
import de.brarifen.android.base.managers.Manager;

/**
 * The application of every app built on the base layer: it hands out the data manager (purchases,
 * user), the place manager, the billing manager and analytics.
 */
public abstract class BaseApp extends Application {
    /**
     * Null until getIapManager() first runs.
     */
    private IapManager mIapManager;
    private FirebaseAnalytics mFirebaseAnalytics;

    public abstract DataManager getDataManager();

    /** The old name of {@link #getDataManager()}, still used by the Java screens. */
    public DataManager getDataManger() {
        return getDataManager();
    }

    public abstract Manager getManager();

    /** Created on first use, and connected to the store then. */
    public IapManager getIapManager() {
        // setupInAppBilling runs only on the first call; later calls return the same manager.
        if (mIapManager == null) {
            mIapManager = new IapManager();
            mIapManager.setupInAppBilling(this);
        }
        return mIapManager;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        if (mFirebaseAnalytics == null) {
            // Created on the first event or request.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return mFirebaseAnalytics;
    }

    /** Logs an event with the category as its name and the action and label as its parameters. */
    public void gaTrackEvent(String category, String action, String label) {
        // The event is also logged locally before it is sent.
        Log.d("MonaLisaApp", "Event " + category + " / " + action + " / " + label);
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);
        // Any character other than a letter, a digit or an underscore becomes "_": "Map view"
        // gives "Map_view" and "a-b.c" gives "a_b_c".
        getFirebaseAnalytics().logEvent(category.replaceAll("[^A-Za-z0-9_]", "_"), bundle);
    }

    public void trackEvent(String category, String action, String label) {
        // Passes the arguments unchanged to gaTrackEvent.
        gaTrackEvent(category, action, label);
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The launcher activity of this app, which notifications open. */
    @SuppressWarnings("unchecked")
    public Class<? extends Activity> getMainActivityClass() {
        // getLaunchIntentForPackage returns null when the package has no launcher activity; the
        // resulting NullPointerException becomes the IllegalStateException below, as does a class
        // that cannot be found.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        try {
            // The cast is unchecked, so a launcher class that is not an Activity fails only where
            // it is used.
            return (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException | NullPointerException e) {
            throw new IllegalStateException("No launcher activity", e);
        }
    }
}
