package de.brarifen.android.base.managers;

import android.content.Context;

import de.brarifen.android.base.interfaces.BaseCallback;

/**
 * This interface ensures that all managers introduced into the app follow a common scheme, i.e.
 * are initializable.
 *
 */

public interface BaseManager {

    /**
     * Inits the {@link BaseManager}.
     *
     * @param context Context
     */
    void init(Context context);

    /**
     * Inits the {@link BaseManager}.
     *
     * @param context Context
     */
    void init(Context context, BaseCallback callback);

    /**
     * Callback for indicating that work is done
     */
    interface Callback {
        /**
         * Called to indicate that work was done successfully
         */
        void onSuccess();

        /**
         * Called to indicate that work failed
         */
        void onFailure();
    }

}
