/*
 * Indexes catalog entries by product id for lookup and keeps the list of owned purchases as it was
 * passed in.
 */
package ua.rallezo.in_app_billing;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Catalog details and owned purchases as the store gave them.
 */
public class Inventory {

    private final Map<String, SkuDetails> skuMap = new HashMap<>();
    private final List<Purchase> purchases;

    public Inventory(List<SkuDetails> details, List<Purchase> purchases) {
        // A product id that appears twice keeps its last entry; getSkuDetails returns null for an
        // unknown id.
        for (SkuDetails d : details) {
            skuMap.put(d.getSku(), d);
        }
        // The list is stored without copying, so later changes to the caller's list show here.
        this.purchases = purchases;
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public List<Purchase> getPurchases() {
        return purchases;
    }
}
