/*
 * Hosts the app's single content area and decides which screen fills it. At start-up it checks for
 * a version change, then routes from a restored state, an incoming link or a push-notification
 * payload to a fragment. Drawer items, action-bar items, the place-type button and notification
 * payloads all funnel into navigateTo and switchContent on contentMain. mCurrentFragment holds the
 * fragment most recently built by navigateTo, and drawer entries beyond the four fixed ones are
 * looked up in mNavigationHolder, which route restores from the saved bundle. Back presses unwind
 * in a fixed order: drawer, web history, then the fragment back stack.
 */
package de.brarifen.app.activities

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebView
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import de.brarifen.android.aurora.fragments.AuroraFragment
import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.dialogs.SelectionDialog
import de.brarifen.android.base.fragments.AboutFragment
import de.brarifen.android.base.fragments.ReferralFragment
import de.brarifen.android.base.fragments.SettingsFragment
import de.brarifen.android.base.fragments.WebViewFragment
import de.brarifen.android.base.fragments.WelcomeToDestinationFragment
import de.brarifen.android.base.interfaces.BaseAppVersionChangeCallback
import de.brarifen.android.base.managers.DataManager
import de.brarifen.android.base.managers.Manager
import de.brarifen.android.base.model.Payload
import de.brarifen.android.base.util.NavigationItem
import de.brarifen.android.currencycalculator.fragments.CurrencyCalcFragment
import de.brarifen.android.geofencing.fragments.GeofencingFragment
import de.brarifen.android.hotels_booking.ui.BookingHotelSearchFragment
import de.brarifen.android.lundi.fragments.LundiFragment
import de.brarifen.android.podcast.fragments.PodcastFragment
import de.brarifen.android.roadconditions.fragments.RoadConditionsFragment
import de.brarifen.android.tours.fragments.MapFragment
import de.brarifen.android.tours.fragments.ToursFragment
import de.brarifen.android.travelcountdown.fragments.TravelPlannerFragment
import de.brarifen.android.weather.fragments.WeatherFragment
import de.brarifen.android.wikipedia.fragments.NewWikipediaFragment
import de.brarifen.app.App
import de.brarifen.app.R
import de.brarifen.app.fragments.NewDashboardFragment
import de.brarifen.app.services.ModuleInitService
import de.brarifen.app.services.MyFirebaseMessagingService

import java.util.Locale

/**
 * Handles all menu items and non-sidepanel ui stuff
 *
 */
class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        // The action bar must be set before setupPlaceTypeButton, which reads supportActionBar and
        // does nothing when it is null.
        setSupportActionBar(toolbar)

        handleDynamicLinks()

        setupPlaceTypeButton()
        val app: BaseApp = application as BaseApp
        val dm: DataManager? = app.dataManager
        app.iapManager
        // Inside the object expression below, this refers to the callback, so the activity is
        // captured here to reach gaTrackEvent from the token lambdas.
        val a: MainActivity = this
        // Both an update and a fresh install fetch the messaging token and report it, and only a
        // fresh install also runs checkPlaystoreReferral. A downgrade is just logged.
        dm!!.checkAppVersionChange(app, object : BaseAppVersionChangeCallback {
            override fun onUpdate(from: Int, to: Int) {
                Log.i("MonaLisaApp", "Update from: $from to $to")
                val fm: MyFirebaseMessagingService = MyFirebaseMessagingService()
                fm.getToken { token ->
                    a.gaTrackEvent("Users", "Token", token)
                    Log.i("MonaLisaApp", "Current device token: $token")
                }
            }

            override fun onDowngrade(from: Int, to: Int) {
                Log.i("MonaLisaApp", "Downgrade from: $from to $to")
            }

            override fun onFreshInstall(version: Int) {
                Log.d("MonaLisaApp", "Fresh install of version: $version")
                checkPlaystoreReferral()
                val fm: MyFirebaseMessagingService = MyFirebaseMessagingService()
                fm.getToken { token ->
                    a.gaTrackEvent("Users", "Token", token)
                    Log.i("MonaLisaApp", "Current device token: $token")
                }
            }
        })
        // route is passed as the callback rather than called directly, so the first screen is
        // chosen only when resetDataOnAppVersionChange invokes it, using the savedInstanceState
        // and intent of this onCreate.
        dm.resetDataOnAppVersionChange(app) { route(savedInstanceState, intent) }
        val drawer: DrawerLayout = findViewById(R.id.drawer_layout)
        // The toggle links the drawer to the toolbar's home button, and syncState aligns its icon
        // with the drawer's current open or closed state.
        val toggle: ActionBarDrawerToggle = ActionBarDrawerToggle(
            this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        // Kept in mNavigationView, and this activity receives drawer selections through
        // onNavigationItemSelected.
        mNavigationView = navigationView
        mNavigationView.setNavigationItemSelectedListener(this)

        // Notifications need a runtime permission from Android 13 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestNotificationPermission(this)
        }

        // A failure to start the foreground service is logged and reported, so onCreate still goes
        // on to set up ads and delayed notifications.
        try {
            val moduleInitServiceIntent = Intent(this, ModuleInitService::class.java)
            ContextCompat.startForegroundService(this, moduleInitServiceIntent)
        } catch (e: Exception) {
            Log.e("MonaLisaApp", "Unable to start ModuleInitService", e)
            this.gaTrackEvent(
                "Error",
                "ModuleInitService",
                "Unable to start ModuleInitService: " + e.message
            )
        }

        // Ads are only checked when the user does not own hoppipolla, the same item the
        // buy-premium action offers through showCheckoutModal.
        if (!dm.userOwns("hoppipolla")) {
            checkAndRunAds(dm.userID)
        }

        checkForDelayedNotification()
    }

    /**
     * Appends a checkable item to the nav_main_menu group at the given order, then invalidates the
     * drawer view so it redraws with the new entry.
     */
    override fun addNavitemsToDrawerMenu(
        navigationView: NavigationView,
        itemId: Int,
        order: Int,
        title: Int,
        icon: Int
    ) {
        val menu: Menu = navigationView.menu
        val item: MenuItem = menu.add(R.id.nav_main_menu, itemId, order, title)
        item.setIcon(icon)
        item.isCheckable = true
        navigationView.invalidate()
    }

    /**
     * Picks the first screen, and a restored state wins over the intent: it reinstates
     * mNavigationHolder and reopens the saved menu item, or stops early when the saved item is 0.
     * Otherwise the intent is checked in order: dynamic-link extras open the dashboard, a VIEW
     * link to the app's own site without a payload opens in WebViewFragment, a non-empty payload
     * goes to handlePushNotification, and anything else opens the dashboard. With neither a state
     * nor an intent, nothing is opened.
     */
    private fun route(savedInstanceState: Bundle?, intent: Intent?) {
        if (savedInstanceState != null) {
            // getInt returns 0 when the key is missing, so a bundle without a saved selection
            // takes this early return.
            if (savedInstanceState.getInt("ARG_SELECTED_MENU_ITEM") == 0) {
                Log.e("MonaLisaApp", "MainActivity::route: Got a saved state with item 0")
                return
            }
            val holderContainer: SparseArray<Parcelable>? =
                savedInstanceState.getSparseParcelableArray("ARG_NAVIGATION_HOLDER")
            // Without a saved holder the selected item is not reopened, since switchItems resolves
            // drawer items beyond the fixed ones through mNavigationHolder.
            if (holderContainer != null) {
                mNavigationHolder = holderContainer
                switchItems(savedInstanceState.getInt("ARG_SELECTED_MENU_ITEM"))
            }
            gaTrackEvent(
                "UX",
                "ScreenRotation",
                "Screen rotation to " + resources.configuration.orientation
            )
        } else if (intent != null) {
            if (intent.hasExtra("com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA")
                && intent.hasExtra("com.google.firebase.dynamiclinks.REFERRAL_BUNDLE")
            ) {
                navigateTo(NewDashboardFragment::class.java)
                val f: Fragment = mCurrentFragment!!
                switchContent(R.id.contentMain, f, true)
                Log.d("MonaLisaApp", "MainActivity::route: Default (With intent)")
            } else if (intent.getStringExtra("payload") == null
                && Intent.ACTION_VIEW == intent.getAction()
                && !TextUtils.isEmpty(intent.getDataString())
                && isOwnSiteUrl(intent.getDataString())
            ) {
                // The link is passed on to the fragment as its URL argument by navigateTo.
                navigateTo(WebViewFragment::class.java, intent.getDataString())
                val f: Fragment = mCurrentFragment!!
                switchContent(R.id.contentMain, f, true)
                gaTrackEvent(
                    "AppIndexingClick",
                    "Open",
                    "Opened URL: " + intent.getDataString()
                )
                Log.i("MonaLisaApp", "MainActivity::route: AppIndex")
            } else if (!TextUtils.isEmpty(intent.getStringExtra("payload"))) {
                handlePushNotification(intent)
                Log.i("MonaLisaApp", "MainActivity::route: PuNo")
            } else {
                navigateTo(NewDashboardFragment::class.java)
                val f: Fragment = mCurrentFragment!!
                switchContent(R.id.contentMain, f, true)
                Log.d("MonaLisaApp", "MainActivity::route: Default (With intent)")
            }
        } else {
            Log.i("MonaLisaApp", "MainActivity::route: Default (Empty intent)")
        }
    }

    /**
     * Accepts only http or https URLs whose host equals the host of site_base_url or is a
     * subdomain of it, ignoring case. Because the suffix test includes a leading dot, a host that
     * merely ends in the same letters without a dot boundary does not match. A URL or base URL
     * without a host yields false.
     */
    private fun isOwnSiteUrl(url: String?): Boolean {
        if (!URLUtil.isHttpsUrl(url) && !URLUtil.isHttpUrl(url)) return false
        val host = Uri.parse(url).host ?: return false
        val siteHost = Uri.parse(getString(R.string.site_base_url)).host ?: return false
        return host.equals(siteHost, ignoreCase = true)
                || host.endsWith(".$siteHost", ignoreCase = true)
    }

    /**
     * Parses the payload extra as JSON into Payload and dispatches on its type, upper-cased with
     * Locale.ROOT so show_place and SHOW_PLACE behave alike on any device locale. Each known type
     * returns after opening its screen, and an unknown type falls through to the story URL check
     * below. Malformed JSON throws JsonSyntaxException, a RuntimeException, so it ends in the
     * catch block with only a log entry and a report, like a null placeID hitting !!.
     */
    private fun handlePushNotification(intent: Intent) {
        try {
            val payload: Payload? = Gson().fromJson<Payload>(
                intent.getStringExtra("payload"),
                Payload::class.java
            )
            if (payload != null && payload.type != null) {
                when (payload.type!!.uppercase(Locale.ROOT)) {
                    "SHOW_PLACE" -> {
                        val f: Fragment = MapFragment()
                        val arg: Bundle = Bundle()
                        arg.putInt("PLACE_TYPE", 1)
                        // placeID must be present; when it is null, !! throws and the
                        // RuntimeException catch below handles it.
                        arg.putLong("PLACE_ID", payload.placeID!!)
                        f.setArguments(arg)
                        switchContent(R.id.contentMain, f, false)
                        (application as App).gaTrackEvent(
                            "Notifications",
                            "Open",
                            "Opened place notification"
                        )
                        return
                    }

                    "ALERT_SHOWWEBPAGE" -> {
                        // isValidUrl only checks the form of the URL. An invalid one is logged and
                        // reported, and the current screen stays.
                        if (URLUtil.isValidUrl(payload.story_url)) {
                            navigateTo(WebViewFragment::class.java, payload.story_url)
                            val f: Fragment = mCurrentFragment!!
                            switchContent(R.id.contentMain, f, true)
                            (application as App).gaTrackEvent(
                                "WebPageNotification",
                                "Open",
                                "Opened URL: " + payload.story_url
                            )
                        } else {
                            Log.e(
                                "MonaLisaApp",
                                "Type was ALERT_SHOWWEBPAGE but payload did not have valid story URL"
                            )
                            gaTrackEvent(
                                "Error",
                                "MainActivity::handlePushNotification",
                                "Type was ALERT_SHOWWEBPAGE but payload did not have valid story URL"
                            )
                        }
                        return
                    }

                    "COUNTRY_ENTRY" -> {
                        navigateTo(WelcomeToDestinationFragment::class.java)
                        val f: Fragment = mCurrentFragment!!
                        switchContent(R.id.contentMain, f, true)
                        (application as App).gaTrackEvent(
                            "Notifications",
                            "Open",
                            "Opened welcome to country notification"
                        )
                        return
                    }

                    "OPEN_SCREEN" -> {
                        // screen is compared case-sensitively, unlike type. REFERRAL and SHARE
                        // both open ReferralFragment, and any other value, null included, opens
                        // the dashboard.
                        when (payload.screen) {
                            "SETTINGS" ->
                                switchContent(R.id.contentMain, SettingsFragment(), false)
                            "TRAVELCOUNTDOWN" ->
                                switchContent(R.id.contentMain, TravelPlannerFragment(), false)
                            "WIKIPEDIA" -> switchContent(
                                R.id.contentMain,
                                NewWikipediaFragment(),
                                false
                            )

                            "REFERRAL" ->
                                switchContent(R.id.contentMain, ReferralFragment(), false)
                            "ABOUT" ->
                                switchContent(R.id.contentMain, AboutFragment(), false)
                            "LUNDI" ->
                                switchContent(R.id.contentMain, LundiFragment(), false)
                            "NORTHERN_LIGHTS" ->
                                switchContent(R.id.contentMain, AuroraFragment(), false)
                            "SHARE" ->
                                switchContent(R.id.contentMain, ReferralFragment(), false)
                            "TOURS" ->
                                switchContent(R.id.contentMain, ToursFragment(), false)
                            "PODCAST" ->
                                switchContent(R.id.contentMain, PodcastFragment(), false)
                            "HOTELSEARCH" ->
                                switchContent(R.id.contentMain, BookingHotelSearchFragment(), false)
                            "ROAD_CONDITIONS" ->
                                switchContent(R.id.contentMain, RoadConditionsFragment(), false)
                            "CURRENCY_CALCULATOR" ->
                                switchContent(R.id.contentMain, CurrencyCalcFragment(), false)
                            else ->
                                switchContent(R.id.contentMain, NewDashboardFragment(), false)
                        }
                        (application as App).gaTrackEvent(
                            "Notifications",
                            "Screen",
                            payload.screen.toString()
                        )
                        return
                    }

                    "ALERT_NORTHERNLIGHTS" -> {
                        navigateTo(AuroraFragment::class.java)
                        val f: Fragment = mCurrentFragment!!
                        switchContent(R.id.contentMain, f, true)
                        (application as App).gaTrackEvent(
                            "NorthernlightsMap",
                            "Open",
                            "Opened Northernlights notification"
                        )
                        return
                    }
                }

                // Reached only for a type that matches none of the branches above, since each of
                // them returns. Without a valid story URL, nothing is opened.
                if (URLUtil.isValidUrl(payload.story_url)) {
                    Log.w(
                        "MonaLisaApp",
                        "Payload did not have type, but valid story URL"
                    )
                    navigateTo(WebViewFragment::class.java, payload.story_url)
                    val f: Fragment = mCurrentFragment!!
                    switchContent(R.id.contentMain, f, true)
                    (application as App).gaTrackEvent(
                        "WebPageNotification",
                        "Open",
                        "Opened URL: " + payload.story_url
                    )
                }
            } else {
                Log.e("MonaLisaApp", "payload or payload.getType was null")
                gaTrackEvent(
                    "Error",
                    "MainActivity::handlePushNotification",
                    "payload or payload.getType was null"
                )
            }
        } catch (e: RuntimeException) {
            Log.e("MonaLisaApp", "MainActivity::route: Error handling notification", e)
            gaTrackEvent("Error", "MainActivity::route", "Error handling notification")
        }
    }

    /**
     * Replaces the action-bar title with the actionbar_bmb layout and wires its button to a
     * place-type picker. Nothing happens when there is no support action bar, so
     * setSupportActionBar must run first.
     */
    fun setupPlaceTypeButton() {
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false)
            actionBar.setDisplayShowTitleEnabled(false)
            // Inflated without a parent. Once it is set as customView, the action bar attaches it
            // to the toolbar, which is why its parent can be cast to Toolbar below.
            val custom = LayoutInflater.from(this).inflate(R.layout.actionbar_bmb, null)
            mTextviewTitle = custom.findViewById<TextView>(R.id.actionar_bmb_title)
            actionBar.customView = custom
            actionBar.setDisplayShowCustomEnabled(true)
            val toolbar = custom.parent as Toolbar
            // Zero insets let the custom view start at the toolbar's edge instead of after the
            // default content inset.
            toolbar.setContentInsetsAbsolute(0, 0)
            val manager: Manager? = (application as BaseApp).manager
            // Each tap builds a new dialog from the place types that manager enables. The chosen
            // type goes to a fresh MapFragment as PLACE_TYPE.
            findViewById<View>(R.id.actionbar_place_selection_button).setOnClickListener { view ->
                val selectionDialog = SelectionDialog(
                    this, { placeType ->
                        val f: Fragment = MapFragment()
                        val arg: Bundle = Bundle()
                        arg.putInt("PLACE_TYPE", placeType)
                        f.setArguments(arg)
                        switchContent(R.id.contentMain, f, true)
                    },
                    manager!!.enabledPlaceTypes()
                )
                selectionDialog.show()
                // The window is adjusted after show, so the transparent background and full-screen
                // size apply to the dialog as displayed.
                val dialogWindow = selectionDialog.window
                dialogWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialogWindow?.setLayout(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT
                )
            }
        }
    }

    /**
     * Back handling stops at the first step that applies: close an open drawer, step back in the
     * current WebViewFragment's history, then act on the fragment back stack. With an empty back
     * stack the default handling runs, and with exactly two entries the dashboard is opened by
     * name. Otherwise one entry is popped before the default handling runs.
     */
    override fun onBackPressed() {
        try {
            val drawer: DrawerLayout = findViewById(R.id.drawer_layout)
            if (drawer.isDrawerOpen(Gravity.START)) {
                drawer.closeDrawer(Gravity.START)
                return
            }
            if (mCurrentFragment!! is WebViewFragment) {
                val webView: WebView? = (mCurrentFragment!! as WebViewFragment).mWebView
                if (webView != null && webView.canGoBack()) {
                    (mCurrentFragment!! as WebViewFragment).mWebView?.goBack()
                    return
                }
            }
            if (supportFragmentManager.backStackEntryCount == 0) {
                super.onBackPressed()
            } else if (supportFragmentManager.backStackEntryCount == 2) {
                navigateTo("NewDashboardFragment")
            } else {
                supportFragmentManager.popBackStack()
                super.onBackPressed()
            }
        } catch (e: IllegalStateException) {
            // An IllegalStateException raised while handling back is logged and reported instead
            // of ending the activity.
            Log.e("MonaLisaApp", "MainActivity::onBackPressed: ", e)
            gaTrackEvent("Error", "MainActivity::onBackPressed", "Error handling backpress")
        }
    }

    /**
     * Drawer taps go through switchItems, which also closes the drawer, and returning true shows
     * the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        switchItems(item.getItemId())
        val drawer: DrawerLayout = findViewById(R.id.drawer_layout)
        drawer.closeDrawer(Gravity.START)
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_actionbar_shareonly, menu)
        return true
    }

    /**
     * Handles share, settings, premium purchase, feedback and rating from the action bar, and
     * unmatched ids go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        val id = item.getItemId()

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            gaTrackEvent("Actionbar", "Open", "Actionbar: Share opened")
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.setType("text/plain")
            // mCurrentShareText, when set, replaces the default message followed by the site base
            // URL.
            val shareText: String? = mCurrentShareText
            if (shareText == null) {
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    getString(R.string.default_url_share_message) + getString(R.string.site_base_url)
                )
            } else {
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)
            }
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)))
            (application as BaseApp).firebaseAnalytics.logEvent("share", Bundle())
            return true
        } else if (id == R.id.action_settings) {
            gaTrackEvent("Actionbar", "Open", "Actionbar: Settings opened")
            navigateTo(SettingsFragment::class.java)
            // Settings from the action bar mark nav_settings as selected and set its title,
            // matching what switchItems does for the drawer entry.
            setmCurrentSelectedMenuItemId(R.id.nav_settings)
            setActionBarTitle(getString(R.string.settings))
            return true
        } else if (id == R.id.action_buy_premium) {
            gaTrackEvent(
                "Actionbar",
                "Open",
                "Actionbar: Start buying premium"
            )
            // Offers the same hoppipolla item that onCreate checks before running ads, and the
            // dialog's column count comes from a resource.
            showCheckoutModal("hoppipolla", resources.getInteger(R.integer.buy_dialog_columns))
            return true
        } else if (id == R.id.action_feedback) {
            gaTrackEvent(
                "Actionbar",
                "Open",
                "Actionbar: Opened feedback form"
            )
            switchContent(
                R.id.contentMain,
                WebViewFragment.newInstance(getString(R.string.url_customer_feedback_form), true),
                true
            )
            return true
        } else if (id == R.id.action_rate) {
            gaTrackEvent(
                "Actionbar",
                "Open",
                "Actionbar: Rating app"
            )
            // The store URI is built by appending this app's package name to uri_playstore_base.
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.uri_playstore_base) + getPackageName())
                )
            )
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Maps a drawer item id to a screen. Four fixed ids open their fragments directly, and other
     * ids are looked up in mNavigationHolder, whose NavigationItem supplies the fragment class, id
     * and title resource. An id not found there is reported and opens WebViewFragment with no URL.
     * The drawer is closed in every case.
     */
    private fun switchItems(activeMenuItem: Int) {
        when (activeMenuItem) {
                    R.id.nav_home -> {
                        gaTrackEvent("Menu", "Open", "Main drawer: Home opened")
                        navigateTo(NewDashboardFragment::class.java)
                        setmCurrentSelectedMenuItemId(R.id.nav_home)
                        setActionBarTitle(getString(R.string.home))
                    }
                    R.id.nav_about -> {
                        gaTrackEvent("Menu", "Open", "Main drawer: About opened")
                        navigateTo(AboutFragment::class.java)
                        setmCurrentSelectedMenuItemId(R.id.nav_about)
                        setActionBarTitle(getString(R.string.about))
                    }
                    R.id.nav_share -> {
                        gaTrackEvent("Menu", "Open", "Main drawer: Share opened")
                        navigateTo(ReferralFragment::class.java)
                        setmCurrentSelectedMenuItemId(R.id.nav_share)
                        setActionBarTitle(getString(R.string.share))
                    }
                    R.id.nav_settings -> {
                        gaTrackEvent("Menu", "Open", "Main drawer: Settings opened")
                        navigateTo(SettingsFragment::class.java)
                        setmCurrentSelectedMenuItemId(R.id.nav_settings)
                        setActionBarTitle(getString(R.string.settings))
                    }
                    else -> {
                        // indexOfKey is negative when the id is absent, so the entry is only
                        // fetched and cast to NavigationItem when it exists.
                        if (mNavigationHolder.indexOfKey(activeMenuItem) >= 0) {
                            val navItem: NavigationItem =
                                mNavigationHolder.get(activeMenuItem) as NavigationItem
                            val title = getString(navItem.title)
                            gaTrackEvent(
                                "Menu",
                                "Open",
                                "Main drawer: $title opened"
                            )
                            navigateTo(navItem.fragment!!)
                            setmCurrentSelectedMenuItemId(navItem.id)
                            setActionBarTitle(title)
                        } else {
                            Log.e(
                                "MonaLisaApp",
                                "MainActivity::switchItems: Could not find " + activeMenuItem
                            )
                            gaTrackEvent(
                                "Error",
                                "MainActivity::switchItems",
                                "Could not find $activeMenuItem. Opening website."
                            )
                            navigateTo(WebViewFragment::class.java)
                        }
                    }
                }
        // Settings are skipped because navigateTo builds SettingsFragment itself without assigning
        // mCurrentFragment, so that field would still hold the previous screen.
        if (activeMenuItem != R.id.nav_settings) {
            val f: Fragment = mCurrentFragment!!
            switchContent(R.id.contentMain, f, true)
        }
        val drawer: DrawerLayout = findViewById(R.id.drawer_layout)
        drawer.closeDrawer(Gravity.START)
    }

    /**
     * SettingsFragment gets its own factory path and never touches mCurrentFragment. Every other
     * class is created reflectively through its no-argument constructor and stored in
     * mCurrentFragment, with url under URL (null when none was given), then placed in contentMain.
     * A class that is not a Fragment or lacks an accessible no-argument constructor is reported
     * and logged instead of thrown.
     */
    override fun navigateTo(classType: Class<*>, url: String?) {
        val args: Bundle = Bundle()
        try {
            if (classType == SettingsFragment::class.java) {
                switchContent(R.id.contentMain, SettingsFragment.newInstance(), true)
                return
            }
            mCurrentFragment = classType.newInstance() as Fragment
            args.putString("URL", url)
            mCurrentFragment!!.setArguments(args)
            switchContent(R.id.contentMain, mCurrentFragment!!, true)
        } catch (e: Exception) {
            gaTrackEvent(
                "Error",
                "MainActivity::navigateTo",
                "navigateTo url " + url + " failed: " + e.message
            )
            Log.e("MonaLisaApp", e.message, e)
        }
    }

    /**
     * Resolves screen names to classes and opens them with no URL, with aliases such as Home or
     * Dashboard for the dashboard and Tours for ToursFragment. An unrecognised name is only
     * logged.
     */
    override fun navigateTo(fragment: String) {
        when (fragment) {
            "NewDashboardFragment", "Home", "Dashboard" -> navigateTo(NewDashboardFragment::class.java)
            "WeatherFragment", "Weather" -> navigateTo(WeatherFragment::class.java)
            "GeofencingFragment",  "Geofencing" -> navigateTo(GeofencingFragment::class.java)
            "ReferralFragment", "Referral" -> navigateTo(ReferralFragment::class.java)
            "TourListFragment",  "Tours" -> navigateTo(ToursFragment::class.java)
            "PodcastFragment", "Podcast" -> navigateTo(PodcastFragment::class.java)
            else -> Log.e("MonaLisaApp", "Fragment name not recognized: $fragment")
        }
    }

    /**
     * Opens classType with no URL argument.
     */
    override fun navigateTo(classType: Class<*>) {
        navigateTo(classType, null)
    }
}
