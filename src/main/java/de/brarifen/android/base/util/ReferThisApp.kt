/*
 * Decides at each app start whether to show a dialog inviting the user to a referral screen, and
 * records the user's answer. run first loads the install date, launch count, opt-out flag and
 * ask-later date from the ReferThisApp preferences into the object's fields, bumping the launch
 * count, and only then evaluates them, so the order inside run matters. The dialog's buttons write
 * back: yes opens the referral screen and opts out, no opts out, and later or cancel resets the
 * counters and stamps an ask-later date. Thresholds and texts come from sConfig, where a zero
 * resource id falls back to a built-in string.
 */
package de.brarifen.android.base.util

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.view.KeyEvent
import androidx.appcompat.app.AlertDialog
import de.brarifen.android.base.R
import de.brarifen.android.base.activities.BaseActivity
import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.TimeUnit

object ReferThisApp {
    private const val PREF_NAME = "ReferThisApp"
    private const val KEY_INSTALL_DATE = "install_date"
    private const val KEY_LAUNCH_TIMES = "launch_times"
    private const val KEY_OPT_OUT = "opt_out"
    private const val KEY_ASK_LATER_DATE = "ask_later_date"
    /**
     * In-memory copies of the stored values, refreshed by onCreate on every run; shouldShowDialog
     * reads only these fields, not the preferences.
     */
    private var mInstallDate = Date()
    private var mLaunchTimes = 0
    private var mOptOut = false
    private var mAskLaterDate = Date()
    /**
     * Weak, so a dialog whose activity is gone can be collected; a live referent means a dialog is
     * still showing.
     */
    private var sDialogRef: WeakReference<AlertDialog>? = null
    private var sConfig: Config = Config()

    fun run(ctx: Context) {
        onCreate(ctx)
        showDialogIfNeeded(ctx)
    }

    private fun onCreate(ctx: Context) {
        val prefs = ctx.getSharedPreferences(PREF_NAME, 0)
        val editor = prefs.edit()

        // Check if it's the first launch
        if (prefs.getLong(KEY_INSTALL_DATE, 0) == 0L) {
            // The date goes into the same editor and is written by the apply below, together with
            // the incremented launch count.
            storeInstallDate(ctx, editor)
        }

        // Increment launch times
        val launchTimes = prefs.getInt(KEY_LAUNCH_TIMES, 0)
        editor.putInt(KEY_LAUNCH_TIMES, launchTimes + 1)
        editor.apply()

        // Variables update and print for debug
        mInstallDate = Date(prefs.getLong(KEY_INSTALL_DATE, 0))
        // apply updates the in-memory preferences at once, so these reads already see the new
        // count and install date. An unset ask-later date reads as 0, the epoch, so its
        // elapsed-time check passes until the user first picks later.
        mLaunchTimes = prefs.getInt(KEY_LAUNCH_TIMES, 0)
        mOptOut = prefs.getBoolean(KEY_OPT_OUT, false)
        mAskLaterDate = Date(prefs.getLong(KEY_ASK_LATER_DATE, 0))

        printStatus(ctx)
    }

    private fun showDialogIfNeeded(ctx: Context) {
        if (shouldShowDialog()) {
            showDialog(ctx)
        }
    }

    private fun shouldShowDialog(): Boolean {
        if (mOptOut) return false
        // The launch count alone is enough and skips the day checks; with the default of 5, the
        // fifth run (stored count 5) shows the dialog.
        if (mLaunchTimes >= sConfig.mCriteriaLaunchTimes) return true

        // Both the time since install and the time since the last later must reach the threshold;
        // with the default 5 days that is 432,000,000 ms.
        val threshold = TimeUnit.DAYS.toMillis(sConfig.mCriteriaInstallDays.toLong())
        return (Date().time - mInstallDate.time >= threshold
                && Date().time - mAskLaterDate.time >= threshold)
    }

    /**
     * Shows the dialog
     * @param ctx The context
     */
    private fun showDialog(ctx: Context) {
        showDialog(ctx, AlertDialog.Builder(ctx))
    }

    private fun showDialog(ctx: Context, builder: AlertDialog.Builder) {
        // Keeps a second dialog from opening while the previous one is still referenced.
        if (sDialogRef != null
                && sDialogRef!!.get() != null) {
            return
        }

        val titleId = if (sConfig.mTitleId != 0) sConfig.mTitleId else R.string.refer_dialog_title
        val messageId = if (sConfig.mMessageId != 0) sConfig.mMessageId else R.string.refer_dialog_message
        val cancelBtn = if (sConfig.mCancelButton != 0) sConfig.mCancelButton else R.string.rta_dialog_cancel
        val noBtn = if (sConfig.mNoButtonId != 0) sConfig.mNoButtonId else R.string.rta_dialog_no
        val yesBtnId = if (sConfig.mYesButtonId != 0) sConfig.mYesButtonId else R.string.refer_dialog_ok

        builder.setTitle(titleId)
        builder.setMessage(messageId)

        when (sConfig.mCancelMode) {
            Config.CANCEL_MODE_BACK_KEY_OR_TOUCH_OUTSIDE -> builder.setCancelable(true)
            // Not cancelable blocks both back and outside touches, so the key listener restores
            // cancelling for the back key alone; that cancel then runs the cancel listener below.
            Config.CANCEL_MODE_BACK_KEY -> {
                builder.setCancelable(false)
                builder.setOnKeyListener { di: DialogInterface, keyCode: Int, event: KeyEvent? ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        di.cancel()
                        return@setOnKeyListener true
                    }
                    false
                }
            }
            Config.CANCEL_MODE_NONE -> builder.setCancelable(false)
        }

        builder.setPositiveButton(yesBtnId) { _, _ ->
            execute(ctx)
        }
        // Later clears install date and launch count, so the next run re-reads the first install
        // time from the package manager and restarts counting at 1; the launch path must reach the
        // threshold again, while the day path now also waits on the new ask-later date.
        builder.setNeutralButton(cancelBtn) { _, _ ->
            clearSharedPreferences(ctx)
            storeAskLaterDate(ctx)
        }
        builder.setNegativeButton(noBtn) { _, _ -> setOptOut(ctx, true) }
        builder.setOnCancelListener {
            clearSharedPreferences(ctx)
            storeAskLaterDate(ctx)
        }
        builder.setOnDismissListener {
            sDialogRef?.clear()
        }

        // The dismiss listener clears this referent, which lets a later run show the dialog again.
        sDialogRef = WeakReference(builder.show())
    }

    private fun execute(ctx: Context) {
        try {
            // Any failure here, including ctx not being a BaseActivity or a null current fragment,
            // is only logged; opt-out is set either way, so the dialog is not offered again after
            // yes.
            val act = ctx as BaseActivity
            act.navigateTo("Referral")
            act.switchContent(R.id.contentMain, act.mCurrentFragment!!, true)
        } catch (e: Exception) {
            log("error executing: ${e.message}")
        }
        setOptOut(ctx, true)
    }

    private fun clearSharedPreferences(ctx: Context) {
        val editor = ctx.getSharedPreferences(PREF_NAME, 0).edit()
        editor.remove(KEY_INSTALL_DATE)
        editor.remove(KEY_LAUNCH_TIMES)
        editor.apply()
    }

    private fun setOptOut(ctx: Context, optOut: Boolean) {
        val editor = ctx.getSharedPreferences(PREF_NAME, 0).edit()
        editor.putBoolean(KEY_OPT_OUT, optOut)
        editor.apply()
        mOptOut = optOut
    }

    private fun storeInstallDate(ctx: Context, editor: SharedPreferences.Editor) {
        var installDate = Date()
        val packManager = ctx.packageManager
        try {
            // If the package is not found, the current time stays as the install date.
            val packInfo = packManager.getPackageInfo(ctx.packageName, 0)
            installDate = Date(packInfo.firstInstallTime)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        editor.putLong(KEY_INSTALL_DATE, installDate.time)
        log("First install: $installDate")
    }

    private fun storeAskLaterDate(ctx: Context) {
        val editor = ctx.getSharedPreferences(PREF_NAME, 0).edit()
        editor.putLong(KEY_ASK_LATER_DATE, System.currentTimeMillis())
        editor.apply()
    }

    private fun printStatus(ctx: Context) {
        val prefs = ctx.getSharedPreferences(PREF_NAME, 0)
        val installDate = Date(prefs.getLong(KEY_INSTALL_DATE, 0))
        val launchTimes = prefs.getInt(KEY_LAUNCH_TIMES, 0)
        val optOut = prefs.getBoolean(KEY_OPT_OUT, false)
        log("ReferThisApp status: Install date: $installDate | Launch Times: $launchTimes | Opt out: $optOut")
    }

    private fun log(message: String) {
    }

    class Config @JvmOverloads constructor(var mCriteriaInstallDays: Int = 5,
                                       var mCriteriaLaunchTimes: Int = 5) {
        var mTitleId = 0
        var mMessageId = 0
        var mYesButtonId = 0
        var mNoButtonId = 0
        var mCancelButton = 0
        var mCancelMode = 0

        companion object{
            const val CANCEL_MODE_BACK_KEY_OR_TOUCH_OUTSIDE = 0

            const val CANCEL_MODE_BACK_KEY = 1

            const val CANCEL_MODE_NONE = 2

        }
    }
}
