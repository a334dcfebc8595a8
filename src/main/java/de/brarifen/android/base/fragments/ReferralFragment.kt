/*
 * Offers a referral link through three share buttons and logs each share. onResume calls
 * updateTxt, which asks the hosting BaseActivity for a share link and stores the message in mTxt.
 * Each button sends whatever mTxt holds at click time through a chooser, tracks the event and,
 * when the application is a BaseApp, logs a Firebase share event.
 */
package de.brarifen.android.base.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.firebase.analytics.FirebaseAnalytics
import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.R
import de.brarifen.android.base.activities.BaseActivity

class ReferralFragment : BaseFragment() {
    /**
     * Filled asynchronously by the getShareLink callback and stays null until that callback runs.
     */
    private var mTxt: String? = null
    override fun onResume() {
        lockScreenOrientation = true
        super.onResume()
        setActionBarTitle(getString(R.string.home))
        setScreenName("Referral")
        updateTxt()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_referral, container, false)
        setupButtons(root)
        return root
    }

    private fun setupButtons(root: View){
        // One intent is shared by all three listeners, so each listener sets its own package and
        // overwrites both extras before starting it; the right button clears the package with null
        // so a target left by an earlier click does not carry over.
        val i = Intent(Intent.ACTION_SEND)
        i.type = "text/plain"

        val fabLeft = root.findViewById<View>(R.id.fab_left)
        fabLeft.setOnClickListener {
            gaTrackEvent("Referral", "Share", "User about to WhatsApp: $mTxt")
            i.setPackage("com.whatsapp")
            i.putExtra(Intent.EXTRA_TEXT, mTxt)
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject))

            startActivity(Intent.createChooser(i, getString(R.string.share)))
            // Checks that the fragment is still attached, since activity is null once it is
            // detached.
            if (isAdded) {
                val app = activity?.application
                if (app != null && app is BaseApp) {
                    app.getFirebaseAnalytics()?.logEvent(FirebaseAnalytics.Event.SHARE, Bundle())
                }
            }
        }

        val fabMiddle = root.findViewById<View>(R.id.fab_middle)
        fabMiddle.setOnClickListener {
            gaTrackEvent("Referral", "Share", "User about to Gmail: $mTxt")
            i.setPackage("com.google.android.gm")
            i.putExtra(Intent.EXTRA_TEXT, mTxt)
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject))
            startActivity(Intent.createChooser(i, getString(R.string.share)))
            if (isAdded) {
                val app = activity?.application
                if (app != null && app is BaseApp) {
                    app.getFirebaseAnalytics()?.logEvent(FirebaseAnalytics.Event.SHARE, Bundle())
                }
            }
        }

        val fabRight = root.findViewById<View>(R.id.fab_right)
        fabRight.setOnClickListener {
            gaTrackEvent("Referral", "Share", "User about to share: $mTxt")
            i.setPackage(null)
            i.putExtra(Intent.EXTRA_TEXT, mTxt)
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject))
            startActivity(Intent.createChooser(i, getString(R.string.share)))
            if (isAdded) {
                val app = activity?.application
                if (app != null && app is BaseApp) {
                    app.getFirebaseAnalytics()?.logEvent(FirebaseAnalytics.Event.SHARE, Bundle())
                }
            }
        }
    }

    private fun updateTxt() {
        val activity = activity as? BaseActivity
        // The link is appended directly to the default share message with no separator; if the
        // host is not a BaseActivity, mTxt keeps its previous value.
        activity?.getShareLink { link -> mTxt = getString(R.string.default_url_share_message) + link }
    }
}
