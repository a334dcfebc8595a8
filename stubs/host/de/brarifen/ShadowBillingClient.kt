package de.brarifen

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.AlternativeBillingOnlyAvailabilityListener
import com.android.billingclient.api.AlternativeBillingOnlyInformationDialogListener
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetailsListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingConfigResponseListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.ExternalOfferAvailabilityListener
import com.android.billingclient.api.ExternalOfferInformationDialogListener
import com.android.billingclient.api.ExternalOfferReportingDetailsListener
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.InAppMessageResponseListener
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

/**
 * Play billing's client on the host, which has no Play Store (a billing service is not rebuilt), for
 * `@Config(shadows = [ShadowBillingClient::class], instrumentedPackages = ["com.android.billingclient.api.BillingClient$Builder"])`:
 * `BillingClient.newBuilder(..).build()` gives [Client] (Robolectric's instrumentation fails on the library's own
 * client class, so that is not shadowed). Its connection is set up, product and SKU details answer
 * the asked products that `stubs/host/products.json` holds (title, description, price), the billing flow answers
 * as a user who does not pay (the purchases listener is told USER_CANCELED, with no purchase), and purchases
 * query empty. It records no purchase.
 */
@Implements(BillingClient.Builder::class)
class ShadowBillingClient {
    @RealObject private lateinit var builder: BillingClient.Builder
    private var listener: PurchasesUpdatedListener? = null

    @Implementation
    fun setListener(listener: PurchasesUpdatedListener): BillingClient.Builder = builder.also { this.listener = listener }

    @Implementation
    fun build(): BillingClient = Client(listener)

    class Client(private val purchasesListener: PurchasesUpdatedListener?) : BillingClient() {
        private val main = Handler(Looper.getMainLooper())

        // Setup always finishes OK on the next main-looper turn, where the library reports an
        // error when no billing service answers.
        override fun startConnection(listener: BillingClientStateListener) {
            main.post { listener.onBillingSetupFinished(result(BillingResponseCode.OK)) }
        }

        override fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
            // the asked ids, through billing 7.1.1's obfuscated accessors (the product list, a product's id)
            val ids = params.zza().map { (it as QueryProductDetailsParams.Product).zza() }
            val create = ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }
            val details = products(ids).map { create.newInstance(it.toString()) }
            main.post { listener.onProductDetailsResponse(result(BillingResponseCode.OK), details) }
        }

        override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
            val details = products(params.skusList).map { SkuDetails(it.toString()) }
            main.post { listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details) }
        }

        // No purchase screen is shown, where the library opens Play's billing activity for the
        // user to pay.
        override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
            main.post { purchasesListener?.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null) }
            return result(BillingResponseCode.OK)
        }

        override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
            main.post { listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), emptyList()) }
        }

        // Any purchase token is acknowledged with OK, where the library asks Play about it.
        override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
            main.post { listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)) }
        }

        // This does nothing, so later calls still answer, where the library's client answers
        // SERVICE_DISCONNECTED after it.
        override fun endConnection() {}

        private val all by lazy { JSONArray(File("stubs/host/products.json").readText()).let { all -> (0 until all.length()).map { all.getJSONObject(it) } } }

        private fun products(ids: List<String>): List<JSONObject> = all.filter { it.getString("productId") in ids }

        private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

        // The client's other members, which the app does not call.
        private fun notCalled(): Nothing = throw UnsupportedOperationException("not called by the app")
        // These throw UnsupportedOperationException, where the library answers; isReady, for one,
        // tells there whether the connection is set up.
        override fun getConnectionState() = notCalled()
        override fun isReady() = notCalled()
        override fun isFeatureSupported(feature: String) = notCalled()
        override fun showAlternativeBillingOnlyInformationDialog(a: Activity, l: AlternativeBillingOnlyInformationDialogListener) = notCalled()
        override fun showExternalOfferInformationDialog(a: Activity, l: ExternalOfferInformationDialogListener) = notCalled()
        override fun showInAppMessages(a: Activity, p: InAppMessageParams, l: InAppMessageResponseListener) = notCalled()
        override fun consumeAsync(p: ConsumeParams, l: ConsumeResponseListener) = notCalled()
        override fun createAlternativeBillingOnlyReportingDetailsAsync(l: AlternativeBillingOnlyReportingDetailsListener) = notCalled()
        override fun createExternalOfferReportingDetailsAsync(l: ExternalOfferReportingDetailsListener) = notCalled()
        override fun getBillingConfigAsync(p: GetBillingConfigParams, l: BillingConfigResponseListener) = notCalled()
        override fun isAlternativeBillingOnlyAvailableAsync(l: AlternativeBillingOnlyAvailabilityListener) = notCalled()
        override fun isExternalOfferAvailableAsync(l: ExternalOfferAvailabilityListener) = notCalled()
        override fun queryPurchaseHistoryAsync(p: QueryPurchaseHistoryParams, l: PurchaseHistoryResponseListener) = notCalled()
        override fun queryPurchaseHistoryAsync(type: String, l: PurchaseHistoryResponseListener) = notCalled()
        override fun queryPurchasesAsync(type: String, l: PurchasesResponseListener) = notCalled()
    }
}
