package com.velverel.plugin.CafeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a query of the store found: the owned purchases and the product details, by SKU.
 */
public class Inventory {

    private final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    /** Forgets a purchase, e.g. once it has been handled or consumed. */
    public void erasePurchase(String sku) {
        purchases.remove(sku);
    }

    void addSkuDetails(SkuDetails d) {
        details.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        purchases.put(p.getSku(), p);
    }

    List<String> getOwnedSkus() {
        return new ArrayList<String>(purchases.keySet());
    }
}
