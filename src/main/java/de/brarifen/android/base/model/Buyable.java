package de.brarifen.android.base.model;

/**
 * Marks all places, categories, and tours which can be bought with an in-app purchase
 */
public interface Buyable {
    /**
     * Receives the purchase state of this item; the parameter is named installed.
     */
    void setPurchased(boolean installed);

    String getTitle();

    String getIap_sku();

    String getDescription();

    String getImageUrl(String... args);
}
