package de.brarifen.android.base.managers

import android.content.Context
import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.interfaces.BaseAppVersionChangeCallback

/**
 * Contract for purchase state, user identity, admin mode and version-change handling.
 */
interface DataManager {
    fun userOwns(sku: String): Boolean
    fun userPurchased(sku: String)
    fun clearData(context: Context)
    val userID: String
    fun makeAdmin()
    fun checkAppVersionChange(
        app: BaseApp,
        callback: BaseAppVersionChangeCallback
    )

    fun resetDataOnAppVersionChange(app: BaseApp, callback: () -> Unit)
    /**
     * Holds one pending notification URL; null means none is pending.
     */
    fun delayedNotification(): String?
    fun setDelayedNotification(url: String?)
    val isAdmin: Boolean
}
