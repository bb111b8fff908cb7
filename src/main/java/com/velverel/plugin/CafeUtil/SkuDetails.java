package com.velverel.plugin.CafeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store lists it, read from the store's details JSON.
 */
public class SkuDetails {

    private final String sku;
    private final String price;

    SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.getString("productId");
        price = o.optString("price");
    }

    String getSku() {
        return sku;
    }

    /** The formatted price the store shows, e.g. "$0.99". */
    public String getPrice() {
        return price;
    }
}
