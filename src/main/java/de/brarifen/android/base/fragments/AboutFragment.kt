/*
 * Builds the about screen: onCreateView inflates the layout, fills in the installed version name
 * and wires click handlers so that each card shows or hides its detail views. Separate handlers
 * reset data, send feedback, redeem vouchers, open the checkout and launch the store listing. The
 * two managers are fetched from the application object in onCreate, and the click handlers read
 * them only when tapped, so onCreate must have run first. Redeemed voucher codes are kept in a
 * private shared-preferences string set, so the same code is not sent again. Tapping the database
 * card subscribes to eight LiveData counts, and each one writes into one shared map and redraws
 * the summary text.
 */
package de.brarifen.android.base.fragments

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.lifecycle.Observer

import com.google.android.material.snackbar.Snackbar

import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.R
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.managers.DataManager
import de.brarifen.android.base.managers.Manager
import de.brarifen.android.base.managers.VoucherManager

/**
 * Shows all the about info with links, acknowledgements, etc.
 */
class AboutFragment : BaseFragment() {

    /**
     * Set in onCreate and read by the reset and voucher handlers; reading a lateinit field before
     * it is assigned throws.
     */
    private lateinit var mDataManager: DataManager
    private lateinit var mManager: Manager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! makes onCreate throw if the application has no managers yet, so every later
        // handler can rely on both fields being set.
        mDataManager = (requireActivity().application as BaseApp).dataManager!!
        mManager = (requireActivity().application as BaseApp).manager!!
    }

    /**
     * Runs on every resume, so the title and screen name are set again each time the fragment
     * returns to the foreground, not just when it is first created.
     */
    override fun onResume() {
        super.onResume()
        setActionBarTitle(getString(R.string.about))
        setScreenName("About")
    }

    override fun onCreateView(inflater: LayoutInflater,
                               container: ViewGroup?,
                               savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_about_view, container, false)

        // Change version string to match current app version
        try {
            // Looks up this app's own package with flag 0, which asks only for basic info such as
            // versionName.
            val pInfo = requireActivity().packageManager.getPackageInfo(requireActivity().packageName, 0)
            val version = pInfo.versionName

            val versionError = v.findViewById<TextView>(R.id.textview_version)
            // A null or empty version name shows "N/A"; the safe call skips the update when the
            // layout has no such view.
            versionError?.text = if (TextUtils.isEmpty(version)) "N/A" else version
        } catch (e: PackageManager.NameNotFoundException) {
            // On failure the version view keeps whatever text the layout gives it.
            Log.e("MonaLisaApp", "Error: ", e)
        }

        // The archive card opens another screen instead of toggling views.
        prepArchive(v, R.id.cardview_archive)

        // Each prep call makes tapping one card flip the visibility of the listed child views; the
        // imprint card flips only its text.
        prep(v, R.id.cardview_imprint, R.id.textview_imprint_text)

        prep(v, R.id.cardview_privacy, R.id.textview_privacy_text)

        prep(v, R.id.cardview_techinfo, R.id.textview_version_label,
                R.id.textview_version, R.id.textview_thirdparty_label,
                R.id.textview_thirdparty, R.id.textview_thirdparty_libs,
                R.id.textview_thirdparty_projects,
                R.id.textview_thirdparty_projects_text)

        // This card only shows or hides the voucher input; the submit button gets its own handler
        // from prepVoucher.
        prep(v, R.id.cardview_voucher, R.id.button_about_submit_voucher,
                R.id.edittext_about_voucher,
                R.id.textview_about_voucher_description)

        // Besides toggling, this card reloads the place counts on every tap (see prep).
        prep(v, R.id.cardview_database, R.id.textview_database_summary,
                R.id.button_about_reset_data)

        prep(v, R.id.cardview_feedback, R.id.edittext_about_feedback,
                R.id.textview_about_feedback_description,
                R.id.button_about_submit_feedback)

        // These handlers sit on buttons inside the cards, while the prep calls above sit on the
        // card containers, so neither replaces the other's listener.
        prepVoucher(v)

        prepResetDB(v)

        prepFeedback(v)

        prepPremiumButton(v)
        prepRateAppButton(v)

        return v
    }

    /**
     * Add onClick listener for the notification archive
     */
    private fun prepArchive(v: View, container: Int) {
        // If the layout lacks this view, no listener is added and nothing fails.
        val view = v.findViewById<View>(container)
        if (view != null) {
            // switchContent reads mCurrentFragment after navigateTo has run and uses !!, so it
            // throws if that field is still null at that point.
            view.setOnClickListener {
                (requireActivity() as BaseActivity).navigateTo(NotificationArchiveFragment::class.java)

                (requireActivity() as BaseActivity).switchContent(
                        R.id.contentMain,
                        (requireActivity() as BaseActivity).mCurrentFragment!!,
                        true)
            }
        }
    }

    /**
     * Add onClick listener to show or hide elements passed in `hide`
     */
    private fun prep(v: View, container: Int, vararg hide: Int) {
        // A missing container is skipped without error, and so is any missing child id in hide.
        val view = v.findViewById<View>(container)
        if (view != null) {
            // Counts are reloaded before the toggle, so they reload whether the card is opening or
            // closing, and each tap adds a new set of observers.
            view.setOnClickListener { // Update database stats, noisy but simple
                if (container == R.id.cardview_database) {
                    updateDbStats(v)
                }

                for (i in hide) {
                    val viewInner = v.findViewById<View>(i)
                    // GONE becomes VISIBLE, and both VISIBLE and INVISIBLE become GONE; for
                    // example, a view that starts INVISIBLE is hidden on the first tap and shown
                    // on the second.
                    viewInner?.visibility = if ((viewInner?.visibility == View.GONE)) View.VISIBLE else View.GONE
                }
            }
        }
    }

    /**
     * Add onClick listener for resetting the data
     */
    private fun prepResetDB(v: View) {
        val resetDBButton = v.findViewById<Button>(R.id.button_about_reset_data)
        if (resetDBButton != null) {
            resetDBButton.setOnClickListener {
                // Data is cleared first and the manager reset second, and then the snackbar asks
                // the user to restart the app.
                mDataManager.clearData(requireContext())
                mManager.reset(requireActivity().application)
                Snackbar.make(requireActivity().findViewById(android.R.id.content),
                        R.string.snackbar_db_reset_please_restart,
                        Snackbar.LENGTH_LONG).show()
                // The analytics event is sent after the snackbar, once both resets have returned.
                gaTrackEvent("Data", "Reset", "Data reset by user on Info screen")
            }
        }
    }

    /**
     * Add onClick listener for handling feedback
     */
    private fun prepFeedback(v: View) {
        // Looked up once here, but its text is read only when the button is tapped, so the current
        // input is used.
        val feedbackField = v.findViewById<EditText>(R.id.edittext_about_feedback)
        // Send Feedback
        val send = v.findViewById<Button>(R.id.button_about_submit_feedback)
        if (send != null) {
            send.setOnClickListener {
                // The typed text goes only into the analytics event as its label; the thank-you
                // snackbar appears for any input, including an empty one.
                val feedback = feedbackField.text.toString()

                Snackbar.make(requireActivity().findViewById(android.R.id.content),
                        R.string.feedback_sent_thank_you,
                        Snackbar.LENGTH_LONG).show()

                gaTrackEvent("Feedback", "Sent", feedback)
            }
        }

        // On long click with the feedback being `purple`, give the user admin status
        if (send != null) {
            send.setOnLongClickListener {
                // A case-insensitive match against a fixed keyword grants admin status through the
                // application's data manager.
                if (feedbackField.text.toString().equals("purple", ignoreCase = true)) {
                    (requireActivity().application as BaseApp).dataManager!!.makeAdmin()
                    Snackbar.make(requireActivity().findViewById(android.R.id.content),
                            R.string.thank_you,
                            Snackbar.LENGTH_LONG).show()
                    gaTrackEvent("Users", "Admin", "User became admin")
                }
                // The long click always returns true, keyword or not, so a normal click never
                // follows it.
                true
            }
        }
    }

    /**
     * Add onClick listener for buying premium
     */
    private fun prepPremiumButton(v: View) {
        val buyPremiumButton = v.findViewById<ImageButton>(R.id.button_buy_premium)
        if (buyPremiumButton != null) {
            buyPremiumButton.setOnClickListener { _ ->
                val numColumns = resources.getInteger(R.integer.buy_dialog_columns)
                // Passes a fixed identifier string and the column count on to the checkout modal.
                showCheckoutModal("hoppipolla", numColumns)
            }
        }
    }

    /**
     * Add onClick listener for rating this app;
     * on click, try openeing the market, upon failure (no google play store!),
     * open the web version
     */
    private fun prepRateAppButton(v: View) {
        val rateAppButton = v.findViewById<ImageButton>(R.id.button_rate_app)
        if (rateAppButton != null) {
            rateAppButton.setOnClickListener { view ->
                val appId: String = requireActivity().application.packageName
                val rateIntent = Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$appId"))
                try {
                    // The market: URI needs an installed app that can handle it; if none exists,
                    // the https listing is opened instead.
                    startActivity(rateIntent)
                } catch (exp: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$appId")))
                }
            }
        }
    }

    /**
     * Manage the voucher button
     */
    private fun prepVoucher(v: View) {
        // Both views are looked up once; the voucher text is read only when the button is tapped.
        val voucherField = v.findViewById<EditText>(R.id.edittext_about_voucher)
        val send = v.findViewById<Button>(R.id.button_about_submit_voucher)
        if (send != null) {
            send.setOnClickListener { _ ->
                val voucher = voucherField.text.toString()

                // Get current user
                val userID = (requireActivity().application as BaseApp).dataManager!!.userID

                // Redeem voucher
                val vm = VoucherManager(getString(R.string.backend_base_url))

                // Get already redeemed vouchers
                val prefs = v.context.getSharedPreferences(
                        "${v.context.packageName}.APP",
                        Context.MODE_PRIVATE)
                // The set returned here must not be changed in place, which is why the success
                // path copies it before adding to it.
                var redeemedVouchers = prefs.getStringSet("REDEEMED_VOUCHERS", HashSet<String>())
                if (redeemedVouchers == null) {
                    // Just to be on the safe side
                    redeemedVouchers = HashSet()
                }

                // Only try redeem when it hasn't been done yet
                if (redeemedVouchers.contains(voucher)) {
                    // A code already in the set only shows this message; the backend is not called
                    // and the keyboard stays open.
                    Snackbar.make(requireActivity().findViewById(android.R.id.content),
                            R.string.already_bought_premium_thank_you,
                            Snackbar.LENGTH_LONG).show()
                } else {
                    // On success every product in the response is activated through the data
                    // manager before the code is recorded as redeemed.
                    vm.redeemVoucherInBackend(voucher, userID, { response ->
                        for (p in response.products) {
                            Log.d("MonaLisaApp", "Activating $p")
                            mDataManager.userPurchased(p)
                        }

                        // Register this voucher redemption
                        val newRedeemedVouchers = HashSet<String>(redeemedVouchers)
                        newRedeemedVouchers.add(voucher)
                        // apply writes in the background; the in-memory preferences already hold
                        // the new set when it returns.
                        prefs
                                .edit()
                                .putStringSet("REDEEMED_VOUCHERS", newRedeemedVouchers)
                                .apply()

                        // The success message and analytics event come only after the code is
                        // saved.
                        Snackbar.make(requireActivity().findViewById(android.R.id.content),
                                R.string.that_worked_you_have_successfully_redeemed_your_voucher,
                                Snackbar.LENGTH_LONG).show()
                        gaTrackEvent("Vouchers", "Voucher valid", "Voucher: $voucher")
                    }, { error ->
                        Snackbar.make(requireActivity().findViewById(android.R.id.content),
                                R.string.wrong_code,
                                Snackbar.LENGTH_LONG).show()
                        // The error path leaves the stored set unchanged, so the same code can be
                        // tried again.
                        gaTrackEvent("Vouchers", "Voucher incorrect", "Voucher (incorrect): $voucher")
                    })

                    // Hide the keyboard automatically
                    val imm = requireActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // Runs as soon as redeemVoucherInBackend returns, without waiting for either
                    // callback.
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }
    }

    /**
     * Show summary stats, such as number of hotel, number of gas stations, etc.
     */
    private fun updateDbStats(v: View) {
        // Insertion order follows the order in which the observers first deliver a value; for
        // example, Tours = 3 arriving before Hotels = 10 gives "Tours: 3\nHotels: 10\n", and later
        // updates keep each key's place.
        val placeCount = LinkedHashMap<String, Int>()
        val databaseSummary = v.findViewById<TextView>(R.id.textview_database_summary)
        // Observers are bound to the view lifecycle, so they stop when the view is destroyed; the
        // count for id 4 is stored under "Hotels".
        mManager.getCount(4).observe(
                viewLifecycleOwner,
                Observer<Int> {
                    // The !! throws if this LiveData ever delivers null; the same holds for every
                    // observer below.
                    placeCount["Hotels"] = it!!
                    updateSummaryText(databaseSummary, placeCount)
                }
        )
        mManager.getCount(5).observe(
                viewLifecycleOwner,
                Observer<Int> {
                    placeCount["Gas stations"] = it!!
                    updateSummaryText(databaseSummary, placeCount)
                }
        )
        mManager.getCount(1).observe(
                viewLifecycleOwner,
                Observer<Int> {
                    placeCount["Places"] = it!!
                    updateSummaryText(databaseSummary, placeCount)
                }
        )
        mManager.getCount(2).observe(
                viewLifecycleOwner,
                Observer<Int> {
                    placeCount["Tours"] = it!!
                    updateSummaryText(databaseSummary, placeCount)
                }
        )
        mManager.getCount(3).observe(
                viewLifecycleOwner,
                Observer<Int> {
                    placeCount["Campsites"] = it!!
                    updateSummaryText(databaseSummary, placeCount)
                }
        )

        mManager.getCount(8).observe(
                viewLifecycleOwner,
                Observer<Int> {
                    placeCount["Bus stops"] = it!!
                    updateSummaryText(databaseSummary, placeCount)
                }
        )

        mManager.getCount(7).observe(
                viewLifecycleOwner,
                Observer<Int> {
                    placeCount["ATMs"] = it!!
                    updateSummaryText(databaseSummary, placeCount)
                }
        )

        mManager.getCount(9).observe(
                viewLifecycleOwner,
                Observer<Int> {
                    placeCount["Super markets"] = it!!
                    updateSummaryText(databaseSummary, placeCount)
                }
        )
    }

    /**
     * Set database summary text to the content of placeCount
     */
    private fun updateSummaryText(databaseSummary: TextView?, placeCount: Map<String, Int>) {
        // Each entry becomes one line ending in a newline, so the text always ends with a newline,
        // and an empty map gives empty text.
        var summary = ""
        for (p in placeCount.entries) {
            summary += "${p.key}: ${p.value}\n"
        }
        // A null TextView means the layout has no summary view, and the text is dropped.
        databaseSummary?.text = summary
    }
}
