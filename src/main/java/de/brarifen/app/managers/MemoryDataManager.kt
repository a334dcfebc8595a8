package de.brarifen.app.managers

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.util.Log
import android.webkit.URLUtil

import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.interfaces.BaseAppVersionChangeCallback
import de.brarifen.android.base.managers.DataManager

import java.util.LinkedHashSet
import java.util.UUID

/**
 * A data manager implementation based on shared preferences.
 */
class MemoryDataManager(context: Context): DataManager {

    /**
     * Shared preferences holding the purchased SKUs.
     */
    private val mSharedPreferencesInventory = context.getSharedPreferences(
            context.packageName + ".INVENTORY", Context.MODE_PRIVATE
    )

    /**
     * Shared preferences holding the app state.
     */
    private val mSharedPreferencesApp: SharedPreferences = context.getSharedPreferences(
            context.packageName + ".APP", Context.MODE_PRIVATE
    )


    /**
     * Record the given SKU as purchased.
     */
    override fun userPurchased(sku: String) {
        // Sanity check :)
        if (sku.isEmpty()) return

        // Get already purchased SKUs
        val skus = mSharedPreferencesInventory.getStringSet("purchased_skus", LinkedHashSet())
        // The set returned by getStringSet must not be modified in place, so a copy is edited and
        // stored instead.
        val nSKUs = skus?.toMutableSet() ?: LinkedHashSet()

        // Insert the new one and store in shared preferences
        nSKUs.add(sku)
        // Adding an SKU that is already present leaves the set unchanged, so repeated purchases
        // are harmless.
        mSharedPreferencesInventory.edit().putStringSet("purchased_skus", nSKUs).apply()
    }

    /**
     * Check if the user / current app instance owns the give SKU.
     */
    override fun userOwns(sku: String): Boolean {
        // Get already purchased SKUs
        val skus = mSharedPreferencesInventory.getStringSet("purchased_skus", LinkedHashSet())

        // The hoppipolla SKU unlocks everything
        return skus?.contains(sku) == true || skus?.contains("hoppipolla") == true
    }

    /**
     * Check if the app instance is admin and has more privileges
     * @return true if admin
     */
    override fun isAdmin(): Boolean {

        // Get admin flag
        return mSharedPreferencesApp.getBoolean("isAdmin", false)
    }

    /**
     * Set the app instance to admin to enable more privileges
     */
    override fun makeAdmin() {

        // Set admin flag
        mSharedPreferencesApp.edit().putBoolean("isAdmin", true).apply()
    }

    /**
     * Called to clear all data owned by this manager.
     *
     * @param context The current context.
     */
    override fun clearData(context: Context) {
        // Only the database is deleted; purchased SKUs, the admin flag, the user ID and the stored
        // version code stay in shared preferences.
        context.deleteDatabase("database.db")
    }

    /**
     * Reset the data of the app if the version has changed.
     */
    @Suppress("DEPRECATION")
    override fun resetDataOnAppVersionChange(app: BaseApp, callback: () -> Unit) {
        try {
            // Get current app version code
            val currentVersionCode = app.packageManager.getPackageInfo(app.packageName, 0).versionCode

            // Get app version code last used
            val lastVersionCode = mSharedPreferencesApp.getInt("versionCode", Int.MAX_VALUE)

            // App installed before?
            when {
                // Int.MAX_VALUE marks "no version stored yet", so this branch never runs on a
                // first start.
                currentVersionCode > lastVersionCode -> {
                    // New version --> Reset data
                    clearData(app)
                    // Reset follows clearData so the manager starts from the emptied database.
                    app.manager!!.reset(app)
                    Log.i("MonaLisaApp", "App upgrade: Version $lastVersionCode --> $currentVersionCode")
                    app.gaTrackEvent("AppInstall", "Upgrade", "$lastVersionCode --> $currentVersionCode")

                    // The callback runs before the new version code is saved below, so it still
                    // sees the old stored value.
                    callback.invoke()
                }
                // The MAX_VALUE guard keeps a fresh install from being treated as a downgrade.
                currentVersionCode < lastVersionCode && lastVersionCode != Int.MAX_VALUE -> {
                    // App downgraded to lower version --> Reset data
                    clearData(app)
                    app.manager!!.reset(app)
                    Log.i("MonaLisaApp", "App downgrade: Version $lastVersionCode --> $currentVersionCode")
                    app.gaTrackEvent("AppInstall", "Downgrade", "$lastVersionCode --> $currentVersionCode")

                    callback.invoke()
                }
                // Only reached when nothing was stored before, so no data is cleared.
                lastVersionCode == Int.MAX_VALUE -> {
                    // Fresh install
                    Log.i("MonaLisaApp", "App fresh install.")
                    app.gaTrackEvent("AppInstall", "AppInstall", "App fresh install: $currentVersionCode")

                    callback.invoke()
                }
                else -> {
                    // Re-Install (no reset necessary)
                    Log.d("MonaLisaApp", "App re-install.")

                    callback.invoke()
                }
            }

            // Remember the version code for the next start
            mSharedPreferencesApp.edit().putInt("versionCode", currentVersionCode).apply()
        } catch (ex: PackageManager.NameNotFoundException) {
            // If the package lookup fails, no callback runs and the stored version code stays
            // unchanged, so the check repeats on the next start.
            Log.e("MonaLisaApp", "MemoryDataManager::resetDataOnAppVersionChange: Problem resetting data on version change", ex)
        }
    }

    /**
     * Checks if the app version has changed
     */
    @Suppress("DEPRECATION")
    override fun checkAppVersionChange(app: BaseApp, callback: BaseAppVersionChangeCallback) {
        try {
            // Get current app version code
            val currentVersionCode = app.packageManager.getPackageInfo(app.packageName, 0).versionCode

            // Get app version code last used
            val lastVersionCode = mSharedPreferencesApp.getInt("versionCode", Int.MAX_VALUE)

            // App installed before?
            when {
                // This only reports the change; it clears nothing and does not store the current
                // version code.
                currentVersionCode > lastVersionCode -> {
                    // New version
                    callback.onUpdate(lastVersionCode, currentVersionCode)
                }
                // An unchanged version matches no branch and reports nothing.
                currentVersionCode < lastVersionCode && lastVersionCode != Int.MAX_VALUE -> {
                    // App downgraded to lower version
                    callback.onDowngrade(lastVersionCode, currentVersionCode)
                }
                lastVersionCode == Int.MAX_VALUE -> {
                    // Fresh install
                    callback.onFreshInstall(currentVersionCode)
                }
            }
        }
          catch (ex: PackageManager.NameNotFoundException) {
            Log.e("MonaLisaApp", "MemoryDataManager::checkAppVersionChange: Problem checking app version change", ex)
        }
    }

    /**
     * Get a globally unique id of this installation of the app
     */
    override fun getUserID () : String {
        // A stored empty string is treated the same as a missing ID and replaced.
        val id = mSharedPreferencesApp.getString("userID", "") ?: ""

        // If there is none -- generate a new one
        if (id.isEmpty()) {
            // apply() writes asynchronously, but the new ID is returned at once and later reads
            // see it in memory.
            val newID = UUID.randomUUID().toString()
            mSharedPreferencesApp.edit().putString("userID", newID).apply()
            return newID
        }

        return id
    }

    /**
     * Get a delayed URL [String] saved in shared preferences
     */
    override fun delayedNotification() : String {
        return mSharedPreferencesApp.getString("delayedNotification", "") ?: ""
    }

    /**
     * Set the delayed notification string.
     */
    override fun setDelayedNotification(url: String) {

        // Valid?
        if (URLUtil.isValidUrl(url))
        {
            mSharedPreferencesApp.edit().putString("delayedNotification", url).apply()
        }
        else
        {
            // An invalid URL clears any earlier value instead of keeping it, so
            // delayedNotification() then returns an empty string.
            mSharedPreferencesApp.edit().putString("delayedNotification", "").apply()
        }
    }

    /**
     * Runs on every construction; the two free SKUs are re-added each time, which is harmless
     * because the set ignores duplicates.
     */
    init {
        // Ensure we have a user ID
        if (!mSharedPreferencesApp.contains("userID")) {
            // Generating the ID here means getUserID() normally finds one already stored.
            mSharedPreferencesApp.edit().putString("userID", UUID.randomUUID().toString()).apply()
        }

        // Grant the free tours
        userPurchased("free_waterfalls")
        userPurchased("tour_arctic_coast_way")
    }

}
