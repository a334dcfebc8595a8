package de.brarifen.android.base.fragments

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics
import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.R
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.dialogs.BuyPackageDialog
import de.brarifen.android.base.enums.PlaceType

/**
 * The base fragment for all other fragments in this app.
 */
abstract class BaseFragment: Fragment() {
    /**
     * Argument keys for fragment bundles; a fragment reading an argument must use the same key the
     * caller wrote, so renaming a value breaks existing callers.
     */
    companion object {

        const val ARG_PLACE_ID: String = "PLACE_ID"
        const val ARG_PLACE_IDS: String = "PLACE_IDS"
        const val TOUR_GUIDED = "IS_TOUR_GUIDED"

        const val ARG_PODCAST_ID = "ARG_PODCAST_ID"
        const val ARG_URL = "URL"
        const val ARG_NAVIGATION_HOLDER = "ARG_NAVIGATION_HOLDER"
        const val ARG_PLACE_TYPE = "PLACE_TYPE"
        const val ARG_SELECTED_MENU_ITEM = "ARG_SELECTED_MENU_ITEM"
        const val ARG_SHOW_ANY_URL = "SHOW_ANY_URL"
        const val ARG_TOUR_ID = "TOUR_ID"

        const val SAVED_STATE_ARRAYLIST_NAME = "SAVED_STATE_ARRAYLIST_NAME"

        const val ARG_COORDINATES = "COORDINATES"
    }
    
    @JvmField var actionBarTitle: String? = null
    /**
     * Checked only in onResume, so changing it after the fragment has resumed takes effect on the
     * next resume.
     */
    @JvmField var lockScreenOrientation: Boolean = false

    public override fun onResume() {
        super.onResume()

        // Don't allow screen orientation changes
        if (lockScreenOrientation && activity != null) {
            activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Helper method to log this fragment's screen name to Firebase Analytics.
     * This method uses the actionBarTitle member as the parent activity's title.
     */
    protected fun setScreenName(screenName: String) {
        // Stays null when the host is not a BaseActivity or the fragment is detached; the
        // analytics event and the title are then both skipped.
        val parentActivity: BaseActivity? = activity as? BaseActivity

        // Grab application scoped tracker and report the screen we're on
        if (parentActivity != null) {
            val firebaseAnalytics: FirebaseAnalytics? = (parentActivity.application as? BaseApp)?.firebaseAnalytics
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
            firebaseAnalytics?.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
        }

        // Set action bar title on the parent activity
        if (parentActivity != null) {
            // A null or empty title leaves the activity's current title in place instead of
            // clearing it.
            if (!actionBarTitle.isNullOrEmpty()) {
                parentActivity.setActionBarTitle(actionBarTitle!!)
            } else Log.i("MonaLisaApp", "Title was empty, not changing.")
        } else {
            Log.e("MonaLisaApp", "Unable to get parent activity to set title.")
            gaTrackEvent("Error", "BaseFragment::setScreenName", "Unable to get parent activity to set title")
        }
    }

    /**
     * Helper method to track a specific event with google.
     *
     * @param category
     * The category of the event.
     * @param action
     * The action that happened.
     * @param label
     * A label to better identify the event.
     */
    protected fun gaTrackEvent(category: String, action: String, label: String) {
        try {
            // Both the activity and the app cast may be null, so the event is dropped silently
            // when the fragment is detached.
            val app: BaseApp? = activity?.application as? BaseApp
            app?.gaTrackEvent(category, action, label)
        } catch (ex: NullPointerException) {
            Log.e("MonaLisaApp", "Couldn't track app crashed immaturely.", ex)
        }
    }

    /**
     * Change the main content frame to show the given fragment.
     *
     * @param id
     * The id of the new fragment, e.g 1337.
     * @param fragment
     * The actual fragment that should be shown.
     */
    protected fun switchContent(id: Int, fragment: Fragment) {
        val parentActivity: BaseActivity? = activity as? BaseActivity

        if (parentActivity != null) {
            parentActivity.switchContent(id, fragment, true)
        }
    }

    /**
     * Shows a modal/popup for purchasing and collecting a package of places on top of the current view.
     *
     * @param sku
     * The package id.
     * @param layout
     * The layout passed on to the purchase dialog.
     */
    protected fun showCheckoutModal(sku: String, layout: Int) {
        // Hard cast: throws when the fragment is not attached, unlike the other helpers, which
        // skip the work.
        val parentActivity: Activity = activity as Activity
        val buyPackage = BuyPackageDialog(parentActivity, sku, layout)

        buyPackage.show()

        // Window size and background are set after show(), once the dialog has its window; the
        // transparent background lets the full-screen layout draw its own backdrop.
        val window = buyPackage.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    protected fun showCheckoutModal(sku: String) {
        showCheckoutModal(sku, resources.getInteger(R.integer.buy_dialog_columns))
    }

    fun setActionBarTitle(title: String) {
        actionBarTitle = title
    }

    /** The screen name under which a map of the given place type is tracked. */
    protected fun getScreenName(placeType: Int): String {
        return "Places: " + (PlaceType.values().firstOrNull { it.id == placeType }?.name ?: placeType.toString())
    }

    /** Shows the view [viewId] (an offline hint) or hides it. */
    protected fun offlineHintVisible(visible: Boolean, viewId: Int) {
        view?.findViewById<View>(viewId)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** The screen width in dp. */
    protected fun screenWidth(): Float {
        val metrics = resources.displayMetrics
        return metrics.widthPixels / metrics.density
    }

    /** True on a screen at least 450 dp wide. */
    protected fun w450dp(): Boolean = screenWidth() >= 450

    protected fun setShareText(shareText: String) {
        val parentActivity: BaseActivity? = activity as? BaseActivity
        parentActivity?.setShareText(shareText)
    }
    
    /**
     * Resets the orientation for every subclass, even those that never locked it, and clears share
     * text so it does not stay set for the next screen.
     */
    override fun onDestroyView() {
        // Show portrait/landscape screen orientation changes again
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    
        (activity as? BaseActivity)?.unsetShareText()
    
        super.onDestroyView()
    }
}
