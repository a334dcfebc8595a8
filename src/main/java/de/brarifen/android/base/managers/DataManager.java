package de.brarifen.android.base.managers;

import android.content.Context;

import de.brarifen.android.base.BaseApp;
import de.brarifen.android.base.interfaces.BaseAppVersionChangeCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Contract for purchase state, user identity, admin mode and version-change handling.
 */
public interface DataManager {
    boolean userOwns(String sku);

    void userPurchased(String sku);

    void clearData(Context context);

    String getUserID();

    void makeAdmin();

    void checkAppVersionChange(BaseApp app, BaseAppVersionChangeCallback callback);

    void resetDataOnAppVersionChange(BaseApp app, Function0<Unit> callback);

    /**
     * Holds one pending notification URL; null means none is pending.
     */
    String delayedNotification();

    void setDelayedNotification(String url);

    boolean isAdmin();
}
