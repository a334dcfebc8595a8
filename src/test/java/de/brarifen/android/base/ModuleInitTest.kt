/*
 * Runs BaseModuleInitService.initModules with three test modules, one of which fails. It checks
 * that only the successful modules add entries to the main activity's drawer menu and navigation
 * holder.
 */
package de.brarifen.android.base

import android.app.Application
import de.brarifen.android.base.services.BaseModuleInitService
import de.brarifen.android.base.util.NavigationItem
import de.brarifen.awaitMain
import de.brarifen.startMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModuleInitTest {

    /**
     * Calls onSuccess with its item when it has one and onFailure with null otherwise, so a module
     * built with a null item always fails.
     */
    class Module(private val name: String, private val item: NavigationItem?) : BaseModule {
        override fun init(app: Application, callback: BaseModule.Callback) {
            if (item != null) callback.onSuccess(item) else callback.onFailure(null)
        }
        override fun getName() = name
        override fun getConfigFlag() = "plugin_${name}_enabled"
    }

    class InitService : BaseModuleInitService() {
        override fun onStartCommand(intent: android.content.Intent?, flags: Int, startId: Int): Int {
            // super.onStartCommand runs first, and the modules are then handed to initModules in
            // the listed order.
            super.onStartCommand(intent, flags, startId)
            initModules(application,
                Module("weather", NavigationItem(1001, 100, R.string.about, R.drawable.ic_pointer, null)),
                Module("broken", null),
                Module("tours", NavigationItem(1002, 200, R.string.share, R.drawable.ic_pointer, null)))
            return START_NOT_STICKY
        }
    }

    @Test
    fun eachSuccessfulModuleAddsItsDrawerEntry() {
        val activity = startMainActivity().get()
        Robolectric.buildService(InitService::class.java).create().startCommand(0, 1)
        val menu = activity.mNavigationView.menu
        // Waits for the last module's entry, id 1002. The failing module contributes nothing, so
        // the holder ends with two entries and no item with id 0 exists.
        awaitMain { menu.findItem(1002) }
        assertEquals("About", menu.findItem(1001).title.toString())
        assertEquals(2, activity.mNavigationHolder.size())
        assertNull(menu.findItem(0))
    }
}
