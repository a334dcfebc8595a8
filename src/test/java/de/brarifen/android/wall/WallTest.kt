/*
 * Drives the wall module end to end under Robolectric. Initialising it stores a wall name drawn
 * from the names array, and a posted message then shows with that name. A long press on the
 * message card deletes it only after the data manager has made the user an admin. The module's
 * init callback hands back the drawer entry, whose fragment class is instantiated reflectively and
 * placed in the main content area.
 */
package de.brarifen.android.wall

import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import de.brarifen.android.base.BaseModule
import de.brarifen.android.base.util.NavigationItem
import de.brarifen.app.App
import de.brarifen.awaitMain
import de.brarifen.screenTexts
import de.brarifen.startMainActivity
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WallTest {

    @Test
    fun aMessageReachesTheWallAndAnAdminDeletesIt() {
        val app = ApplicationProvider.getApplicationContext<App>()
        // Set from the init callback; it stays null if init reports failure, and the !! below then
        // fails the test.
        var item: NavigationItem? = null
        Wall().init(app, object : BaseModule.Callback {
            override fun onSuccess(navigationItem: NavigationItem?) { item = navigationItem }
            override fun onFailure(navigationItem: NavigationItem?) {}
        })
        val name = PreferenceManager.getDefaultSharedPreferences(app).getString("wall_name", null)
        assertTrue(app.resources.getStringArray(R.array.names).contains(name))

        val activity = startMainActivity().get()
        activity.switchContent(R.id.contentMain, item!!.fragment!!.getDeclaredConstructor().newInstance() as Fragment, false)
        val edit = awaitMain { activity.findViewById<EditText>(R.id.edittext_wall_message) }
        // Advances the main looper's clock by one second, running work posted with delays up to
        // that before the message is typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        edit.setText("Lights over Esja!")
        activity.findViewById<View>(R.id.fab_fragment_wall).performClick()
        awaitMain { screenTexts(activity).takeIf { "Lights over Esja!" in it } }
        assertTrue(name in screenTexts(activity))

        val card = activity.findViewById<RecyclerView>(R.id.rv_fragment_wall).getChildAt(0)
        // A first long press made as a non-admin must leave the message on screen, as the next
        // assertion checks.
        card.performLongClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue("Lights over Esja!" in screenTexts(activity))
        app.dataManager.makeAdmin()
        card.performLongClick()
        awaitMain { screenTexts(activity).takeIf { "Lights over Esja!" !in it } }
    }
}
