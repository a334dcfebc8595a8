/*
 * Wraps a Play Billing client for one-time in-app products. setupInAppBilling builds the client
 * and opens its connection, and it must run before the query, buy and fetch methods, which
 * otherwise log, throw or do nothing. checkBuyables and buyItem look up product details, and
 * buyItem launches the purchase flow on an Activity. The purchase result comes back through the
 * listener registered in setupInAppBilling, which passes it to handlePurchase to record,
 * acknowledge and track. onDestroy ends the connection.
 */
package de.brarifen.android.base.managers

import android.app.Activity
import android.util.Log

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetailsParams

import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.exceptions.IabHelperNullException
import de.brarifen.android.base.model.Buyable

class IapManager {

    /**
     * Null until setupInAppBilling runs, and replaced by a new client on every call to it; all
     * other methods read it at call time.
     */
    private var mBillingClient: BillingClient? = null

    companion object {
        const val VOUCHER = "hoppipolla"
    }

    fun setupInAppBilling(baseApp: BaseApp) {

        mBillingClient = BillingClient.newBuilder(baseApp)
            .enablePendingPurchases()
            .setListener { billingResult, list ->
                list?.takeIf { it.isNotEmpty() }?.let { its ->
                    val purchase = its.firstOrNull()
                    // Only the first purchase of an update is handled, and any further entries in
                    // the list are dropped.
                    purchase?.let {
                        handlePurchase(baseApp, it)
                    } ?: run {
                        Log.e("MonaLisaApp", "Problem buying: List of purchases was >1")
                    }
                } ?: run {
                    // A null or empty list lands here, whatever the response code in billingResult
                    // is, so a cancelled purchase is also tracked as an error.
                    baseApp.gaTrackEvent(
                        "Error", "Buy",
                        "IapManager::setupInAppBilling: Problem buying: List of purchases was empty"
                    )
                    Log.e("MonaLisaApp", "Problem buying: List of purchases was empty")

                }

            }
            .build()

        // Both callbacks only log: the setup response code is not inspected, and nothing
        // reconnects after a disconnect.
        mBillingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.d("MonaLisaApp", "IapManager::setupInAppBilling: Billing setup finished")
            }

            override fun onBillingServiceDisconnected() {
                Log.d("MonaLisaApp", "IapManager::setupInAppBilling: Billing service disconnected")
            }

        })
    }

    private fun handlePurchase(baseApp: BaseApp, purchase: Purchase) {
        val sku = purchase.skus.firstOrNull()
        // The static test SKU returns before anything is recorded, tracked or acknowledged.
        if (sku == "android.test.purchased") {
            Log.i("MonaLisaApp", "Successfully bought the test item.")
            return
        }

        // Purchases in any other state, such as pending, are neither recorded nor acknowledged
        // here.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            baseApp.dataManager?.let { dataManager ->
                sku?.let {
                    dataManager.userPurchased(it)
                }

                // the discounted item also unlocks the voucher item
                if (sku.equals("hoppipolla_discount_25", ignoreCase = true)) {
                    dataManager.userPurchased(VOUCHER)
                }
            }
            // Acknowledgement runs even when the app has no data manager, so the purchase can be
            // acknowledged without being recorded.
            acknowledgePurchase(purchase)

            baseApp.gaTrackEvent(
                "IAP",
                "Purchase",
                "IapManager::setupInAppBilling: User purchased ${sku}"
            )

            Log.i("MonaLisaApp", "Successfully bought: $sku")
        }

    }

    /**
     * Called when checking list of IAP options
     */
    fun checkBuyables(buyables: Collection<Buyable>, listener: ProductDetailsResponseListener) {
        // Reduces each Buyable to its iap_sku and delegates to the list overload, so both
        // overloads send the same query.
        checkBuyables(buyables.map { it.iap_sku }, listener)
    }

    fun checkBuyables(skus: List<String>, listener: ProductDetailsResponseListener) {

        // Each SKU becomes a separate INAPP product entry, keeping the order of the input list.
        val productList = ArrayList<QueryProductDetailsParams.Product>()
        for (sku in skus) {
            productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)   // Product ID from Play Console
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            )
        }

        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()


        // Without a client the listener is never called, so callers waiting on it get no answer.
        if (mBillingClient != null) {
            mBillingClient!!.queryProductDetailsAsync(params, listener)
        } else {
            Log.e("MonaLisaApp", "IapManager::checkBuyables: mBillingClient is null")
        }
    }

    @Throws(IabHelperNullException::class)
    fun buyItem(sku: String, activity: Activity) {
        // Uses the older SKU-details query, unlike checkBuyables, and asks for a single SKU.
        val params: SkuDetailsParams =
            SkuDetailsParams.newBuilder().setSkusList(listOf(sku)).setType("inapp").build()

        // A missing client fails synchronously with IabHelperNullException, whereas an empty
        // lookup result only logs and launches no flow.
        mBillingClient?.let {
            it.querySkuDetailsAsync(
                params
            ) { billingResult, skuDetailsList ->
                skuDetailsList?.firstOrNull()?.let { skuDetails ->

                    val billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build()

                    // Reads the field again rather than using the captured client, so a setup call
                    // made between query and callback launches the flow on the newer client.
                    mBillingClient?.launchBillingFlow(activity, billingFlowParams)

                } ?: run {
                    Log.e("MonaLisaApp", "IapManager::buyItem: skuDetailsList empty")
                }
            }
        } ?: throw IabHelperNullException("BillingClient is not initialized")
    }


    fun fetchPurchases(listener: PurchasesResponseListener) {

        val params =
            QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build()

        // If there is no client, the listener is never invoked.
        mBillingClient?.queryPurchasesAsync(params, listener)
    }

    fun onDestroy() {
        mBillingClient?.endConnection()

    }

    private fun acknowledgePurchase(purchase: Purchase) {
        // Already acknowledged purchases are skipped, so a repeated update for the same purchase
        // sends no second acknowledgement.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

            mBillingClient?.let {
                // The callback logs success without checking billingResult.
                it.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                    Log.i("MonaLisaApp", "IapManager::acknowledgePurchase: Consumed order ${purchase.orderId}")
                }

            }
        }
    }
}
