package com.velverel.plugin.CafeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: the purchase data JSON and the store's signature of it.
 */
public class Purchase {

    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String token;

    Purchase(String originalJson, String signature) throws JSONException {
        JSONObject o = new JSONObject(originalJson);
        this.originalJson = originalJson;
        this.signature = signature;
        this.sku = o.getString("productId");
        this.token = o.optString("purchaseToken", null);
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    String getToken() {
        return token;
    }
}
