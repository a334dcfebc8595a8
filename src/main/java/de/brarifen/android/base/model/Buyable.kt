package de.brarifen.android.base.model

/**
 * Marks all places, categories, and tours which can be bought with an in-app purchase
 */
interface Buyable {
    /**
     * Receives the purchase state of this item; the parameter is named installed.
     */
    fun setPurchased(installed: Boolean) : Unit
    fun getTitle() : String
    fun getIap_sku() : String
    fun getDescription() : String
    fun getImageUrl(vararg args: String) : String
}
