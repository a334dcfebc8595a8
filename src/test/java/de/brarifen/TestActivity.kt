/*
 * Starts the app as a device would for tests. startProviders must run before an activity is built.
 * startMainActivity then marks onboarding as done and drives the main looper until the dashboard
 * has logged two backend answers. TestActivity reuses the base activity's layout and drawer to
 * host a single screen without the dashboard.
 */
package de.brarifen

import android.app.Application
import android.content.ContentProvider
import android.content.Context.MODE_PRIVATE
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.navigation.NavigationView
import de.brarifen.android.base.R
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.app.App
import de.brarifen.app.activities.MainActivity
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

/** Creates the manifest's content providers, as Android does when the app's process starts (Firebase sets itself up in one); Robolectric creates them only on first use. */
fun startProviders(app: Application) {
    // providers is null when the manifest declares none. Each provider is created with its own
    // manifest info, so its authority and settings match.
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
    }
}

/**
 * The app's start as on a device (with [skipOnboarding], a start after the onboarding): MainActivity in the
 * manifest's App opens the dashboard, whose calls to the backend (items, experiences) are answered before this
 * returns.
 */
fun startMainActivity(skipOnboarding: Boolean = true): ActivityController<MainActivity> {
    val app = ApplicationProvider.getApplicationContext<App>()
    startProviders(app)
    // commit writes synchronously, so the flag is stored before the activity below is built.
    if (skipOnboarding) app.getSharedPreferences("${app.packageName}.APP", MODE_PRIVATE).edit().putBoolean(BaseActivity.PREF_ONBOARDING_DONE, true).commit()
    // Counts the view model's log lines that report a fetch from the backend.
    fun answered() = ShadowLog.getLogsForTag("MonaLisaApp").count { it.msg.startsWith("NewDashboardViewModel::get") && "FromBackend" in it.msg }
    val before = answered()
    // The count is taken before the start, so only this start's answers count. For example, with
    // before = 0 the wait ends once answered() reaches 2.
    return Robolectric.buildActivity(MainActivity::class.java).setup().also { awaitMain<Int> { answered().takeIf { it >= before + 2 } } }
}

/** A bare host for one screen or card, without MainActivity's dashboard and its calls to the backend. */
class TestActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // This must run before super.onCreate so the base activity already finds onboarding done.
        // apply is enough here because it updates the in-memory preferences at once.
        getSharedPreferences("$packageName.APP", MODE_PRIVATE).edit().putBoolean(PREF_ONBOARDING_DONE, true).apply()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The base activity's drawer field gets the navigation view from this layout.
        mNavigationView = findViewById<NavigationView>(R.id.nav_view)
    }

    /**
     * Every module's entry goes into the drawer's main menu group.
     */
    override fun addNavitemsToDrawerMenu(navigationView: NavigationView, itemId: Int, order: Int, title: Int, icon: Int) {
        navigationView.menu.add(R.id.nav_main_menu, itemId, order, title).setIcon(icon)
    }
}
