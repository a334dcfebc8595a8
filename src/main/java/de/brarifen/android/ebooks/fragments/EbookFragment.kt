/*
 * Shows a Compose list of two hard-coded e-books, marks those the user already owns through
 * DataManager, and asks IapManager for their store product details, only logging which SKUs
 * matched. onCreate must fill the list before it checks purchases, and onCreateView renders that
 * same state list. A tap opens the PDF when the user owns the book or a bundle, and otherwise
 * opens a checkout modal.
 */
package de.brarifen.android.ebooks.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.android.billingclient.api.ProductDetails
import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.managers.DataManager
import de.brarifen.android.base.managers.IapManager
import de.brarifen.android.base.model.Buyable
import de.brarifen.android.base.util.PDFUtil
import de.brarifen.android.ebooks.R
import de.brarifen.android.ebooks.model.Ebook

class EbookFragment : Fragment() {
    /**
     * A Compose snapshot list, so adding or removing items recomposes EbookList; it is filled once
     * in each onCreate.
     */
    private val ebooks = mutableStateListOf<Buyable>()
    private lateinit var iapManager: IapManager
    private lateinit var dataManager: DataManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        iapManager = (requireActivity().application as BaseApp).iapManager
        // The cast throws if the application is not a BaseApp, and the !! throws if dataManager is
        // null.
        dataManager = (requireActivity().application as BaseApp).dataManager!!

        // This must run before checkPurchases, or both of its loops would iterate an empty list.
        loadFakeData()
        checkPurchases()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                EbookList(
                    buyables = ebooks,
                    onItemClick = { handleEbookClick(it) }
                )
            }
        }
    }

    private fun loadFakeData() {
        ebooks.addAll(
            listOf(
                Ebook(
                    "ebook_iceland",
                    getString(R.string.iceland_ebook),
                    getString(R.string.iceland_ebook_description),
                    getString(R.string.ebook_url),
                    false
                ),
                Ebook(
                    "ebook_fernweh",
                    getString(R.string.fernwehmacher),
                    getString(R.string.fernwehmacher_ebook_description),
                    getString(R.string.ebook_fernwehmacher_url),
                    false
                )
            )
        )
    }

    private fun checkPurchases() {
        try {
            // This runs in onCreate, before onCreateView, so the first composition already sees
            // the purchased flags set here.
            for (ebook in ebooks) {
                if (dataManager.userOwns(ebook.iap_sku)) {
                    ebook.setPurchased(true)
                }
            }
            // A response code of 0 is the Play Billing OK code; the result is only logged and
            // never changes purchase state.
            iapManager.checkBuyables(ebooks) { billingResult, detailsList ->
                if (billingResult.responseCode == 0) {
                    for (ebook in ebooks) {
                        var match: ProductDetails? = null
                        // This is a linear search per e-book: for each SKU it finds the first
                        // product detail with the same id, or none.
                        for (details in detailsList) {
                            if (details.productId == ebook.iap_sku) {
                                match = details
                                break
                            }
                        }
                        if (match != null) {
                            Log.i("MonaLisaApp", "✔ ${match.productId}")
                        } else {
                            Log.i("MonaLisaApp", "✖ ${ebook.iap_sku}")
                        }
                    }
                } else {
                    Log.e("MonaLisaApp", "Billing client response code: ${billingResult.responseCode}")
                }
            }
        } catch (ise: IllegalStateException) {
            Log.e("MonaLisaApp", "Problem checking purchases: ${ise.message}")
        }
    }

    private fun handleEbookClick(ebook: Buyable) {
        // Access is granted by ownership of this SKU or of either bundle SKU.
        if (dataManager.userOwns(ebook.iap_sku) || dataManager.userOwns("hoppipollaallebooks") || dataManager.userOwns("hoppipolla")) {
            // The cast holds because loadFakeData adds only Ebook instances.
            openEbook(ebook as Ebook)
        } else {
            (requireActivity() as BaseActivity).showCheckoutModal(
                "hoppipollaallebooks",
                2
            )
        }
    }

    private fun openEbook(ebook: Ebook) {
        // The credentials are passed as one "username:password" string.
        PDFUtil.showPDFUrl(
            requireActivity(),
            ebook.url,
            getString(R.string.ebook_http_username) + ":" + getString(R.string.ebook_http_password)
        )
    }
}
