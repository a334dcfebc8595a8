/*
 * Lazily creates the app's data manager and general manager on first request, then returns that
 * same instance on each later call.
 */
package de.brarifen.app

import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.managers.DataManager
import de.brarifen.android.base.managers.Manager
import de.brarifen.app.managers.GeneralManager
import de.brarifen.app.managers.MemoryDataManager

class App : BaseApp() {
    private var mDataManager: DataManager? = null
    private var mManager: Manager? = null

    override fun getDataManager() : DataManager{
        if (mDataManager == null) {
            mDataManager = MemoryDataManager(this)
        }
        // The !! holds because the branch above sets the field whenever it is null.
        return mDataManager!!
    }

    override fun getManager(): Manager {
        if (mManager == null) {
            mManager = GeneralManager(this)
        }
        return mManager!!
    }
}
