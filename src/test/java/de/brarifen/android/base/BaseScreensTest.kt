/*
 * Drives the base screens and services inside Robolectric, through the app's main activity or a
 * plain test activity: the checkout and selection dialogs, the media and location services, the
 * web view with and without network, onboarding, referral sharing, settings and the welcome card.
 * Most tests start the activity and swap a fragment into R.id.contentMain with switchContent. They
 * then wait on the main looper, with awaitMain or the Compose rule, until the expected view or
 * text appears, because much of the content arrives asynchronously.
 */
package de.brarifen.android.base

import android.Manifest
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import de.brarifen.ShadowLocationServices
import de.brarifen.TestActivity
import de.brarifen.WAIT_LIMIT_MS
import de.brarifen.android.base.dialogs.SelectionDialog
import de.brarifen.android.base.fragments.OnboardingFragment
import de.brarifen.android.base.fragments.ReferralFragment
import de.brarifen.android.base.fragments.SettingsFragment
import de.brarifen.android.base.fragments.WebViewFragment
import de.brarifen.android.base.fragments.WelcomeToDestinationFragment
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import de.brarifen.android.base.services.LocationService
import de.brarifen.android.base.services.MediaService
import de.brarifen.app.App
import de.brarifen.awaitMain
import de.brarifen.startMainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/**
 * The location shadow only takes effect because the Play-services location package is listed as
 * instrumented; Robolectric applies shadows only to instrumented classes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLocationServices::class], instrumentedPackages = ["com.google.android.gms.location"])
class BaseScreensTest {
    /**
     * An empty Compose rule launches no activity of its own, so each test starts its own and uses
     * the rule only to wait for and click Compose nodes.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<App>()

    @Test
    fun buyDialogWithoutStoreShowsNoPricesAndGrantsNothing() {
        val activity = startMainActivity().get()
        activity.showCheckoutModal("tour_golden_circle", 3)
        val dialog = ShadowDialog.getLatestDialog()
        // Idling one simulated second lets any pending price lookup finish; with no store, the
        // price text stays empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("", dialog.findViewById<TextView>(R.id.textView_buyDialog_middle_bottom).text.toString())
        dialog.findViewById<android.view.View>(R.id.button_buyDialog_buy).performClick()
        // Buying without a store closes the dialog and credits neither the chosen SKU nor
        // hoppipolla.
        assertFalse(dialog.isShowing)
        assertFalse(app.dataManager.userOwns("tour_golden_circle"))
        assertFalse(app.dataManager.userOwns("hoppipolla"))
    }

    @Test
    fun selectionDialogReportsTheChosenPlaceType() {
        val activity = startMainActivity().get()
        var chosen = 0
        val dialog = SelectionDialog(activity, { chosen = it }, arrayOf(4, 5))
        dialog.show()
        val list = dialog.findViewById<RecyclerView>(R.id.rv_dialog_selection)
        // A RecyclerView creates view holders only during layout, so without measure and layout,
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals(2, list.adapter!!.itemCount)
        val second = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Hotels", second.findViewById<TextView>(R.id.textview_title).text.toString())
        second.performClick()
        // The row at position 1, titled Hotels, reports the type 4 and closes the dialog.
        assertEquals(4, chosen)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun mediaServicePlaysSeeksAndStops() {
        val path = "/data/podcast.mp3"
        // Registers a 100,000 ms track with no preparation delay, so the shadow player can prepare
        // this path at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(100_000, 0))
        val updates = mutableListOf<Intent>()
        // Collects every progress broadcast; the later waits read the first or the last one.
        ContextCompat.registerReceiver(app, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { updates.add(intent) }
        }, IntentFilter("MEDIA_PLAYBACK_PROGRESS"), ContextCompat.RECEIVER_NOT_EXPORTED)
        val controller = Robolectric.buildService(MediaService::class.java).create()
        // Sends one command intent, carrying the action extra and any further extras, straight
        // into onStartCommand.
        fun command(action: String, extra: Intent.() -> Unit = {}) =
            controller.withIntent(Intent(app, MediaService::class.java).putExtra(MediaService.ACTION, action).apply(extra)).startCommand(0, 1)

        command(MediaService.ACTION_PLAY) { putExtra(MediaService.PATH, path) }
        awaitMain { updates.firstOrNull() }
        // The following wait accepts the first broadcast whose current time has reached 50,000 of
        // the 100,000 ms duration, which is half the track.
        command(MediaService.ACTION_SEEK) { putExtra(MediaService.POSITION, 50) }
        val seeked = awaitMain { updates.lastOrNull()?.takeIf { it.getFloatExtra("current", 0f) >= 50_000f } }
        assertEquals(100_000f, seeked.getFloatExtra("duration", 0f))
        command(MediaService.ACTION_STOP)
        // Stopping sends a final broadcast flagged with stop.
        assertTrue(awaitMain { updates.lastOrNull() }.getBooleanExtra("stop", false))
    }

    @Test
    fun locationServiceTracksInTheForegroundUntilStopped() {
        // Fine location is granted before the service starts, and the shadow fixes the device
        // position.
        shadowOf(app as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        ShadowLocationServices.at(64.14, -21.94)
        val controller = Robolectric.buildService(LocationService::class.java).create()
        controller.withIntent(Intent(LocationService.ACTION_START)).startCommand(0, 1)
        val service = shadowOf(controller.get())
        // Starting puts the service in the foreground under FOREGROUND_SERVICE_ID; the stop action
        // must both leave the foreground and stop the service itself.
        assertEquals(LocationService.FOREGROUND_SERVICE_ID, service.lastForegroundNotificationId)
        controller.withIntent(Intent(LocationService.ACTION_STOP)).startCommand(0, 2)
        assertTrue(service.isStoppedBySelf)
        assertTrue(service.isForegroundStopped)
    }

    @Test
    fun webViewLoadsTheUrlOnlineAndTheOfflinePageOtherwise() {
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        val online = WebViewFragment.newInstance("http://localhost:8765/site/page", false)
        activity.switchContent(R.id.contentMain, online, false)
        // The web view exists only after the fragment's view is created, so the test waits for it
        // before reading the loaded URL.
        awaitMain { online.mWebView }
        assertEquals("http://localhost:8765/site/page", shadowOf(online.mWebView).lastLoadedUrl)
        // Showing a page also sets the activity's share text to a fixed prefix followed by the
        // page URL.
        assertEquals("Have a look at this: http://localhost:8765/site/page", activity.mCurrentShareText)

        // A null active network makes the device look offline, so the next fragment loads the
        // bundled English home page from the assets instead of its URL.
        shadowOf(app.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val offline = WebViewFragment.newInstance("http://localhost:8765/site/other", false)
        activity.switchContent(R.id.contentMain, offline, false)
        awaitMain { offline.mWebView }
        assertEquals("file:///android_asset/home_en.html", shadowOf(offline.mWebView).lastLoadedUrl)
        assertTrue(app.assets.open("home_en.html").readBytes().isNotEmpty())
    }

    @Test
    fun firstStartShowsOnboardingWithoutBarUntilGetStarted() {
        val activity = startMainActivity(skipOnboarding = false).get()
        // Waits until the first fragment is attached before checking which one it is.
        awaitMain { activity.supportFragmentManager.fragments.firstOrNull() }
        assertEquals("OnboardingFragment", activity.mCurrentFragment!!.javaClass.simpleName)
        assertFalse(activity.supportActionBar!!.isShowing)
        // Onboarding keeps the action bar hidden until the test shows it and navigates to the
        // dashboard by name.
        activity.showDrawerAndActionbar()
        activity.navigateTo("Dashboard")
        assertTrue(activity.supportActionBar!!.isShowing)
        activity.navigateTo(SettingsFragment::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        // Going back from settings returns to NewDashboardFragment, and no onboarding fragment
        // remains in the manager.
        @Suppress("DEPRECATION") activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("NewDashboardFragment", activity.supportFragmentManager.findFragmentById(R.id.contentMain)!!.javaClass.simpleName)
        assertTrue(activity.supportFragmentManager.fragments.none { it is OnboardingFragment })
        // A second start that does not skip onboarding goes straight to the dashboard, so leaving
        // onboarding was stored beyond the first activity.
        val second = startMainActivity(skipOnboarding = false).get()
        assertEquals("NewDashboardFragment", second.mCurrentFragment!!.javaClass.simpleName)
    }

    @Test
    fun referralSharesTheInviteLinkOfThisUser() {
        val activity = startMainActivity().get()
        activity.switchContent(R.id.contentMain, ReferralFragment(), false)
        awaitMain { activity.findViewById<android.view.View>(R.id.fab_right) }.performClick()
        // The FAB starts a chooser, and the shared text sits in the intent wrapped as its
        // EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        val text = (chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java))!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.startsWith("Have a look at this travel guide: http://localhost:8765/site/?invitedby="))
        // The invite link ends with this installation's user ID from the data manager.
        assertTrue(text.endsWith(app.dataManager.userID))
    }

    @Test
    fun settingsOfferTheGeofenceAndNotificationChoices() {
        val activity = startMainActivity().get()
        val settings = SettingsFragment.newInstance()
        activity.switchContent(R.id.contentMain, settings, false)
        awaitMain { settings.findPreference<androidx.preference.ListPreference>("geofence_radius") }.let {
            assertEquals("Radius", it.title)
            // The expected defaults are a radius of 200 and news notifications switched on.
            assertEquals("200", it.value)
        }
        assertTrue(settings.findPreference<androidx.preference.SwitchPreferenceCompat>("notifications_news")!!.isChecked)
    }

    @Test
    fun welcomeOffersTheDiscountUnlessPremiumIsOwned() {
        val activity = startMainActivity().get()
        activity.switchContent(R.id.contentMain, WelcomeToDestinationFragment(), false)
        compose.waitUntil(WAIT_LIMIT_MS) { compose.onAllNodesWithText("Welcome!").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Welcome!").performClick()
        // While hoppipolla is not owned, a tap shows no toast; after userPurchased, the same tap
        // only shows the thank-you toast.
        assertNull(ShadowToast.getTextOfLatestToast())
        assertFalse(app.dataManager.userOwns("hoppipolla"))
        app.dataManager.userPurchased("hoppipolla")
        compose.onNodeWithText("Welcome!").performClick()
        assertEquals("You already own this, thank you!", ShadowToast.getTextOfLatestToast())
    }
}
