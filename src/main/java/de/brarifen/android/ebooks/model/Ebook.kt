/*
 * Holds one e-book behind the Buyable interface, and only its purchased flag can change after
 * construction.
 */
package de.brarifen.android.ebooks.model

import de.brarifen.android.base.model.Buyable

class Ebook(
    private val sku: String,
    private val title: String,
    private val description: String,
    val url: String,
    private var purchased: Boolean
) : Buyable {
    override fun getTitle(): String = title

    override fun getDescription(): String = description

    override fun getIap_sku(): String = sku

    fun isPurchased(): Boolean = purchased

    override fun setPurchased(state: Boolean) {
        purchased = state
    }

    /**
     * This needs at least three base parts: with "a/", "b/", ".png" and SKU "x", it returns
     * "a/b/x/x.png".
     */
    override fun getImageUrl(vararg base: String): String =
        "${base[0]}${base[1]}$sku/$sku${base[2]}"
}
