/*
 * Shows a purchase dialog with up to three product choices, fills in their prices and descriptions
 * once the billing library answers, and starts the purchase of the chosen product. onCreate sends
 * a product-details query through the app's IapManager. The callback posts the result to a Handler
 * bound to the constructing thread's Looper, so updateUi changes views on that thread whichever
 * thread the callback uses. selection stores the chosen product id in mSku and restyles the choice
 * views and buy button. The buy button passes mSku, or mOriginalSku when nothing was chosen, to
 * buy, which checks ownership through DataManager before asking IapManager to start billing.
 */
package de.brarifen.android.base.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.TextView
import android.widget.Toast

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.google.firebase.analytics.FirebaseAnalytics

import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.R
import de.brarifen.android.base.exceptions.IabHelperNullException
import de.brarifen.android.base.managers.DataManager
import de.brarifen.android.base.managers.IapManager

import java.util.LinkedList

/**
 * mOriginalSku is the product in the left column; mLayout picks the layout, where 2 gives the
 * two-column layout and any other value gives dialog_buy_package.
 */
class BuyPackageDialog(private val mActivity: Activity, private val mOriginalSku: String, private val mLayout: Int) : Dialog(mActivity) {
    /**
     * Product id the buy button purchases; it stays null until selection runs, and a buy click
     * then falls back to mOriginalSku.
     */
    private var mSku: String? = null
    private val handler: Handler

    init {
        val myLooper = Looper.myLooper()
        // The !! makes construction throw on a thread with no Looper, so the dialog must be built
        // on a looper thread such as the main thread.
        handler = object : Handler(myLooper!!) {
            override fun handleMessage(message: Message) {
                // obj is the product details list put there by the billing callback in onCreate,
                // which is the only sender to this private handler.
                updateUi(message.obj as List<ProductDetails>)
                super.handleMessage(message)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (mActivity.application as BaseApp).firebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, Bundle())
        // Window features must be requested before setContentView adds content, or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        when (mLayout) {
            2 -> setContentView(R.layout.dialog_buy_package_two_column)
            3 -> setContentView(R.layout.dialog_buy_package)
            else -> setContentView(R.layout.dialog_buy_package)
        }
        // The left product plus the two fixed ids that updateUi and selection map to the middle
        // and right columns.
        val skuList: MutableList<String> = LinkedList()
        skuList.add(mOriginalSku)
        skuList.add("hoppipolla")
        skuList.add("hoppipollaallebooks")
        (mActivity.application as BaseApp).iapManager.checkBuyables(skuList) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                val msg = handler.obtainMessage()
                msg.obj = productDetailsList
                handler.sendMessage(msg)
            } else {
                (mActivity.application as BaseApp).trackEvent("IAP", "FailedResponse", "Responsecode: " + billingResult.responseCode)
                Log.e("MonaLisaApp", "Billing client response code: " + billingResult.responseCode)
            }
        }
        // Preselecting the left view sets mSku to mOriginalSku before any click; layouts without
        // it leave mSku null until the user picks.
        val leftSelection = findViewById<View>(R.id.button_buyDialog_left)
        if (leftSelection != null) {
            selection(leftSelection)
            // These listeners also mark which columns exist, since updateUi checks
            // hasOnClickListeners to choose the default.
            leftSelection.setOnClickListener { v -> selection(v) }
        }
        val middleSelection = findViewById<View>(R.id.button_buyDialog_middle)
        if (middleSelection != null) {
            middleSelection.setOnClickListener { v -> selection(v) }
        }
        val rightSelection = findViewById<View>(R.id.button_buyDialog_right)
        if (rightSelection != null) {
            rightSelection.setOnClickListener { v -> selection(v) }
        }
        val buyButton = findViewById<View>(R.id.button_buyDialog_buy)
        if (buyButton != null) {
            buyButton.setOnClickListener {
                if (mActivity != null) {
                    buy(mSku ?: mOriginalSku)
                } else {
                    Log.e("MonaLisaApp", "BuyPackageDialog::onCreate: Activity null.")
                }
                // The dialog closes after every buy click, whether or not a purchase flow started.
                dismiss()
            }
        }
    }

    /**
     * Matches each returned product by id to a column; ids other than the three queried ones are
     * ignored, and views missing from the chosen layout are skipped.
     */
    private fun updateUi(items: List<ProductDetails>) {
        for (item in items) {
            if (item.productId == mOriginalSku) {
                val textViewLeftPrice = findViewById<TextView>(R.id.textView_buyDialog_left_bottom)
                if (textViewLeftPrice != null) {
                    // Products without a one-time offer get a null price, which clears the text.
                    textViewLeftPrice.text = if (item.oneTimePurchaseOfferDetails == null) null else item.oneTimePurchaseOfferDetails!!.formattedPrice
                }
                val textViewLeftDescription = findViewById<TextView>(R.id.textView_buyDialog_left_description)
                if (textViewLeftDescription != null) {
                    textViewLeftDescription.text = item.description
                }
            } else if (item.productId == "hoppipolla") {
                val textViewMiddlePrice = findViewById<TextView>(R.id.textView_buyDialog_middle_bottom)
                if (textViewMiddlePrice != null) {
                    textViewMiddlePrice.text = if (item.oneTimePurchaseOfferDetails == null) null else item.oneTimePurchaseOfferDetails!!.formattedPrice
                }
                val textViewMiddleDescription = findViewById<TextView>(R.id.textView_buyDialog_middle_description)
                if (textViewMiddleDescription != null) {
                    textViewMiddleDescription.text = item.description
                }
            } else if (item.productId == "hoppipollaallebooks") {
                val textViewRightPrice = findViewById<TextView>(R.id.textView_buyDialog_right_bottom)
                if (textViewRightPrice != null) {
                    textViewRightPrice.text = if (item.oneTimePurchaseOfferDetails == null) null else item.oneTimePurchaseOfferDetails!!.formattedPrice
                }
                val textViewRightDescription = findViewById<TextView>(R.id.textView_buyDialog_right_description)
                if (textViewRightDescription != null) {
                    textViewRightDescription.text = item.description
                }
            }
        }
        // Re-applies the default choice after the details arrive: left if it exists with a
        // listener, otherwise middle, otherwise right, so a choice made before the answer is
        // replaced.
        val leftSelectionView = findViewById<View>(R.id.button_buyDialog_left)
        if (leftSelectionView != null && leftSelectionView.hasOnClickListeners()) {
            selection(findViewById(R.id.button_buyDialog_left))
        } else {
            val middleSelectionView = findViewById<View>(R.id.button_buyDialog_middle)
            if (middleSelectionView != null && middleSelectionView.hasOnClickListeners()) {
                selection(findViewById(R.id.button_buyDialog_middle))
            } else {
                selection(findViewById(R.id.button_buyDialog_right))
            }
        }
    }

    /**
     * The branch is chosen by view id, and any id other than left or middle is treated as right.
     * Each branch sets mSku, tints the buy button, gives the picked view a highlighted border and
     * resets the other two to borderline; for example a middle click sets mSku to hoppipolla,
     * tints with colorAccent and gives the middle view borderline_cta.
     */
    private fun selection(view: View) {
        if (view.id == R.id.button_buyDialog_left) {
            mSku = mOriginalSku
            val buyButtonView = findViewById<View?>(R.id.button_buyDialog_buy)
            if (buyButtonView != null) {
                buyButtonView.backgroundTintList = ColorStateList.valueOf(view.resources.getColor(R.color.DarkRed))
            }
            val leftSelectionView = findViewById<View?>(R.id.button_buyDialog_left)
            if (leftSelectionView != null) {
                leftSelectionView.setBackgroundResource(R.drawable.borderline_red)
            }
            val middleSelectionView = findViewById<View?>(R.id.button_buyDialog_middle)
            if (middleSelectionView != null) {
                middleSelectionView.setBackgroundResource(R.drawable.borderline)
            }
            val rightSelectionView = findViewById<View?>(R.id.button_buyDialog_right)
            if (rightSelectionView != null) {
                rightSelectionView.setBackgroundResource(R.drawable.borderline)
            }
        } else if (view.id == R.id.button_buyDialog_middle) {
            mSku = "hoppipolla"
            val buyButtonView = findViewById<View?>(R.id.button_buyDialog_buy)
            if (buyButtonView != null) {
                buyButtonView.backgroundTintList = ColorStateList.valueOf(view.resources.getColor(R.color.colorAccent))
            }
            val leftSelectionView = findViewById<View?>(R.id.button_buyDialog_left)
            if (leftSelectionView != null) {
                leftSelectionView.setBackgroundResource(R.drawable.borderline)
            }
            val middleSelectionView = findViewById<View?>(R.id.button_buyDialog_middle)
            if (middleSelectionView != null) {
                middleSelectionView.setBackgroundResource(R.drawable.borderline_cta)
            }
            val rightSelectionView = findViewById<View?>(R.id.button_buyDialog_right)
            if (rightSelectionView != null) {
                rightSelectionView.setBackgroundResource(R.drawable.borderline)
            }
        } else {
            mSku = "hoppipollaallebooks"
            val buyButtonView = findViewById<View?>(R.id.button_buyDialog_buy)
            if (buyButtonView != null) {
                buyButtonView.backgroundTintList = ColorStateList.valueOf(view.resources.getColor(R.color.Orange))
            }
            val leftSelectionView = findViewById<View?>(R.id.button_buyDialog_left)
            if (leftSelectionView != null) {
                leftSelectionView.setBackgroundResource(R.drawable.borderline)
            }
            val middleSelectionView = findViewById<View?>(R.id.button_buyDialog_middle)
            if (middleSelectionView != null) {
                middleSelectionView.setBackgroundResource(R.drawable.borderline)
            }
            val rightSelectionView = findViewById<View?>(R.id.button_buyDialog_right)
            if (rightSelectionView != null) {
                rightSelectionView.setBackgroundResource(R.drawable.borderline_orange)
            }
        }
    }

    /**
     * Purchases sku through IapManager unless DataManager reports it is already owned; failures
     * are caught here rather than reaching the click listener.
     */
    private fun buy(sku: String) {
        val app = mActivity.application as BaseApp
        app.getSharedPreferences(app.packageName + ".APP", 0)
        val dataManager: DataManager
        val iapManager: IapManager
        try {
            // The !! throws NullPointerException when the app has no DataManager, which the second
            // catch handles.
            dataManager = app.dataManager!!
            iapManager = app.iapManager
            // An owned product only shows a thank-you toast; no billing flow starts.
            if (dataManager.userOwns(sku)) {
                Toast.makeText(app, R.string.already_bought_premium_thank_you, Toast.LENGTH_LONG).show()
                Log.i("MonaLisaApp", "User already owns: " + mSku)
            } else {
                iapManager.buyItem(sku, mActivity)
            }
            // Tracked on both branches, so "Start purchase" is recorded even when the product was
            // already owned.
            app.gaTrackEvent("IAP", "Start purchase", "SKU: $sku")
        } catch (ex: IabHelperNullException) {
            app.iapManager.setupInAppBilling(app)
            Toast.makeText(app, R.string.please_try_again, Toast.LENGTH_SHORT).show()
            app.gaTrackEvent("Error", "Purchase", "Problem buying $sku. IabHelperNullException: Asked user to try again.")
        } catch (ex: NullPointerException) {
            Log.e("MonaLisaApp", "BuyPackageDialog::buy: ", ex)
            app.gaTrackEvent("Error", "Purchase", "Problem buying $sku. NullPointerException.")
        }
    }
}
