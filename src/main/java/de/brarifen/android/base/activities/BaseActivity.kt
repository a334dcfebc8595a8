/*
 * Hosts the app's screens in one activity. Modules report drawer entries by an app-internal
 * broadcast; the receiver stores each one by menu id and has the subclass add it to the drawer.
 * Content fragments are swapped into R.id.contentMain, usually on the back stack. On a first
 * start, onboarding covers the screen with the drawer locked until showDrawerAndActionbar records
 * it as done. The other methods are entry points for subclasses and fragments, and they track
 * through BaseApp.gaTrackEvent.
 */
package de.brarifen.android.base.activities

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.util.SparseArray
import android.view.WindowManager
import android.webkit.URLUtil
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.google.android.material.navigation.NavigationView
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.R
import de.brarifen.android.base.dialogs.BuyPackageDialog
import de.brarifen.android.base.fragments.BaseFragment
import de.brarifen.android.base.fragments.OnboardingFragment
import de.brarifen.android.base.fragments.WebViewFragment
import de.brarifen.android.base.managers.AdManager
import de.brarifen.android.base.util.NavigationItem
import de.brarifen.android.base.util.ReferThisApp

/**
 * The base of the app's main activity: the drawer with the entries the modules report at start-up,
 * switching the content fragment, the action-bar title, share text, checkout, ads, referrals and
 * the onboarding on first start.
 */
abstract class BaseActivity : AppCompatActivity() {
    companion object {
        /**
         * Broadcast action that modules send with a NavigationItem extra under "navigationItem";
         * the receiver filters on it.
         */
        const val ACTION_SEND_NAVIGATIONITEM = "ACTION_SEND_NAVIGATIONITEM"
        const val PREF_ONBOARDING_DONE = "onboardingDone"
        /**
         * Request code for the notification permission; its result reaches
         * onRequestPermissionsResult and from there every fragment.
         */
        private const val REQUEST_NOTIFICATIONS = 4711
    }

    /**
     * Set by the subclass. It must be assigned before the first navigation-item broadcast arrives,
     * because the receiver passes it on unchecked.
     */
    lateinit var mNavigationView: NavigationView

    /** The modules' drawer entries ([NavigationItem]s) by menu item id. */
    var mNavigationHolder: SparseArray<Parcelable> = SparseArray()
    /**
     * Only switchContent and navigateTo write it.
     */
    var mCurrentFragment: Fragment? = null
    var mCurrentSelectedMenuItemId: Int = 0
    /**
     * Stays null until a subclass supplies the view, and setActionBarTitle does nothing until
     * then.
     */
    var mTextviewTitle: TextView? = null
    var mCurrentShareText: String? = null

    private val navigationItemReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // An intent without the extra is ignored. put() replaces an entry with the same id,
            // yet the subclass is still asked to add the entry again.
            val item = IntentCompat.getParcelableExtra(intent, "navigationItem", NavigationItem::class.java) ?: return
            mNavigationHolder.put(item.id, item)
            addNavitemsToDrawerMenu(mNavigationView, item.id, item.order, item.title, item.icon)
        }
    }

    /**
     * Adds one drawer entry; order, title and icon arrive unchanged from the NavigationItem.
     */
    abstract fun addNavitemsToDrawerMenu(navigationView: NavigationView, itemId: Int, order: Int, title: Int, icon: Int)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Not exported, so only this app's broadcasts arrive. This registration and the one in
        // onDestroy run on every creation and destruction, including recreation.
        ContextCompat.registerReceiver(this, navigationItemReceiver, IntentFilter(ACTION_SEND_NAVIGATIONITEM),
            ContextCompat.RECEIVER_NOT_EXPORTED)
        ReferThisApp.run(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // With saved state, the fragment manager restores the onboarding fragment itself. So it is
        // added only on a fresh start while the flag is false.
        if (savedInstanceState == null && !appPreferences().getBoolean(PREF_ONBOARDING_DONE, false)) {
            supportActionBar?.hide()
            findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            switchContent(R.id.contentMain, OnboardingFragment(), true) // over the route's screen, until it ends
        }
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(navigationItemReceiver)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The bundle carries the drawer entries and the selected id under BaseFragment's keys.
        outState.putSparseParcelableArray(BaseFragment.ARG_NAVIGATION_HOLDER, mNavigationHolder)
        outState.putInt(BaseFragment.ARG_SELECTED_MENU_ITEM, mCurrentSelectedMenuItemId)
    }

    /** Fragments ask for permissions through the activity; their answer is handed on to them. */
    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every attached fragment gets every result, whichever one asked, so each must check
        // requestCode.
        for (fragment in supportFragmentManager.fragments) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /** Ends the onboarding: the action bar and the drawer come back. */
    fun showDrawerAndActionbar() {
        // The flag is written first so that the next start skips onboarding. popBackStack drops
        // the top entry, so this must run while onboarding is on top.
        appPreferences().edit().putBoolean(PREF_ONBOARDING_DONE, true).apply()
        supportFragmentManager.popBackStack() // the onboarding leaves the back stack: back never returns to it
        supportActionBar?.show()
        findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    fun setmCurrentSelectedMenuItemId(id: Int) {
        mCurrentSelectedMenuItemId = id
        // The id is kept even before the drawer exists, so it is still saved; only the checked
        // mark waits for the view.
        if (::mNavigationView.isInitialized) {
            mNavigationView.setCheckedItem(id)
        }
    }

    fun setActionBarTitle(title: String) {
        mTextviewTitle?.text = title
    }

    fun setShareText(text: String) {
        mCurrentShareText = text
    }

    fun unsetShareText() {
        mCurrentShareText = null
    }

    /**
     * Needs the application class to be BaseApp; any other throws ClassCastException.
     */
    fun gaTrackEvent(category: String, action: String, label: String) {
        (application as BaseApp).gaTrackEvent(category, action, label)
    }

    /**
     * Shows [fragment] in the container [id]. With [upward], the change goes onto the back stack,
     * so back returns to the screen before.
     */
    fun switchContent(id: Int, fragment: Fragment, upward: Boolean) {
        mCurrentFragment = fragment
        val transaction = supportFragmentManager.beginTransaction().replace(id, fragment)
        if (upward) {
            transaction.addToBackStack(null)
        }
        // commitAllowingStateLoss lets asynchronous callbacks, such as the ad check, switch
        // screens after onSaveInstanceState without throwing. The change may then be lost on
        // recreation.
        transaction.commitAllowingStateLoss()
    }

    open fun navigateTo(classType: Class<*>) {
        navigateTo(classType, null)
    }

    open fun navigateTo(classType: Class<*>, url: String?) {
        // The class needs a public no-argument constructor, or reflection throws. A null url is
        // still put under ARG_URL.
        val fragment = classType.getDeclaredConstructor().newInstance() as Fragment
        fragment.arguments = Bundle().apply { putString(BaseFragment.ARG_URL, url) }
        mCurrentFragment = fragment
        switchContent(R.id.contentMain, fragment, true)
    }

    open fun navigateTo(fragment: String) {
        // The base class knows no names; subclasses override this, and anything that still reaches
        // it is only logged.
        Log.e("MonaLisaApp", "BaseActivity::navigateTo: Fragment name not recognized: $fragment")
    }

    /** The purchase dialog for [sku], full screen over the current content. */
    fun showCheckoutModal(sku: String, layout: Int) {
        val buyPackage = BuyPackageDialog(this, sku, layout)
        buyPackage.show()
        // Set after show(): the transparent background removes the dialog frame, and MATCH_PARENT
        // spreads the window over the whole screen.
        buyPackage.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        buyPackage.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    /** A dynamic link that opened the app is tracked; the dashboard then opens as usual. */
    fun handleDynamicLinks() {
        // Reads the link from the launching intent. Listeners bound to this activity are dropped
        // when it stops, and a null result tracks nothing.
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
            .addOnSuccessListener(this) { pendingLink ->
                pendingLink?.link?.let { gaTrackEvent("Referral", "DynamicLink", it.toString()) }
            }
            .addOnFailureListener(this) { e -> Log.w("MonaLisaApp", "BaseActivity::handleDynamicLinks: ", e) }
    }

    /** Tracks the Play Store referrer of a fresh install. */
    fun checkPlaystoreReferral() {
        val referrerClient = InstallReferrerClient.newBuilder(this).build()
        referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                // Only an OK answer is tracked; the connection is ended in every case.
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    gaTrackEvent("Referral", "Install", referrerClient.installReferrer.installReferrer)
                }
                referrerClient.endConnection()
            }

            override fun onInstallReferrerServiceDisconnected() {
                Log.d("MonaLisaApp", "BaseActivity::checkPlaystoreReferral: Referrer service disconnected")
            }
        })
    }

    fun requestNotificationPermission(activity: Activity) {
        // The runtime permission exists only from API 33; below that, or when it is already
        // granted, no dialog appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_NOTIFICATIONS)
        }
    }

    /** Today's ad from the backend is shown in the web view, once per ad. */
    fun checkAndRunAds(userId: String) {
        // A new manager on each call; its answer comes through callbacks, so the ad may appear
        // after this returns.
        val adManager = AdManager(getString(R.string.backend_base_url), this)
        adManager.checkForActiveAd(userId, { ad ->
            if (ad != null && !adManager.wasAdDisplayedBefore(ad.id)) {
                // A null ad, or one that wasAdDisplayedBefore reports, changes nothing. Otherwise
                // the page goes on the back stack and the showing is recorded twice.
                switchContent(R.id.contentMain, WebViewFragment.newInstance(ad.url, true), true)
                adManager.userSawAd(ad.id)
                adManager.markAdAsDisplayed(userId, ad.id, {}, { e -> Log.e("MonaLisaApp", "Unable to mark ad", e) })
            }
        }, { e -> Log.e("MonaLisaApp", "BaseActivity::checkAndRunAds: ", e) })
    }

    /** A page that a notification put aside opens now, once. */
    fun checkForDelayedNotification() {
        val dataManager = (application as BaseApp).dataManager
        val url = dataManager.delayedNotification()
        // Only a valid URL opens. The stored value is overwritten before navigating, so the page
        // opens once.
        if (URLUtil.isValidUrl(url)) {
            dataManager.setDelayedNotification("")
            navigateTo(WebViewFragment::class.java, url)
        }
    }

    /** The link this user shares to invite others. */
    fun getShareLink(callback: (String) -> Unit) {
        val userId = (application as BaseApp).dataManager.userID
        // Passed to the callback before returning; e.g. user id 42 gives site_base_url followed by
        // /?invitedby=42.
        callback(getString(R.string.site_base_url) + "/?invitedby=" + userId)
    }

    /**
     * A private file named after the package plus ".APP", holding the onboarding flag.
     */
    private fun appPreferences() = getSharedPreferences("$packageName.APP", Context.MODE_PRIVATE)
}
