/*
 * Collects every success and failure report a module makes, in arrival order, for tests to inspect
 * afterwards.
 */
package de.brarifen

import de.brarifen.android.base.BaseModule
import de.brarifen.android.base.util.NavigationItem
import java.util.concurrent.CopyOnWriteArrayList

/** A module's init callback that records the reports, as the start-up service receives them. */
class RecordingCallback : BaseModule.Callback {
    /**
     * Copy-on-write lists let reports be added from another thread while a test reads them.
     */
    val successes = CopyOnWriteArrayList<NavigationItem?>()
    val failures = CopyOnWriteArrayList<NavigationItem?>()
    override fun onSuccess(navigationItem: NavigationItem?) { successes.add(navigationItem) }
    override fun onFailure(navigationItem: NavigationItem?) { failures.add(navigationItem) }
}
