/*
 * A stand-in for the store app's billing service (billing v3) on a host without the store: a
 * product catalogue (sku -> price) and the owned purchases. It answers unpaid: a buy ends canceled
 * (the buy screen answers RESPONSE_CODE 1). Only the host's own call pay(key) marks the pending
 * buy paid, signing the purchase with the key the caller brings; no key ships with it. The host
 * hands its binder to the app's bind of com.android.vending.billing.InAppBillingService.BIND.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInStore extends IInAppBillingService.Stub {

    private final Context context;
    private final Map<String, String> catalogue;
    // sku -> {purchase data, signature, purchase token}
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    // the buy screen showing: {sku, package, payload}, and whether it was paid
    private String[] buying;
    private boolean paid;
    private int orders;

    public StandInStore(Context context, Map<String, String> catalogue) {
        this.context = context;
        this.catalogue = new LinkedHashMap<String, String>(catalogue);
    }

    @Override
    public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type,
            Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        ArrayList<String> asked = skusBundle.getStringArrayList("ITEM_ID_LIST");
        try {
            for (String sku : asked == null ? new ArrayList<String>() : asked) {
                if (catalogue.containsKey(sku)) {
                    details.add(new JSONObject().put("productId", sku).put("type", "inapp")
                            .put("price", catalogue.get(sku)).put("title", sku).toString());
                }
            }
        } catch (JSONException e) {
            return answer(6);
        }
        Bundle b = answer(0);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku,
            String type, String developerPayload) {
        if (!catalogue.containsKey(sku))
            return answer(4);
        if (owned.containsKey(sku))
            return answer(7);
        buying = new String[] {sku, packageName, developerPayload};
        paid = false;
        Intent screen = new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending").putExtra("sku", sku);
        Bundle b = answer(0);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return b;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> sigs = new ArrayList<String>();
        for (Map.Entry<String, String[]> e : owned.entrySet()) {
            skus.add(e.getKey());
            data.add(e.getValue()[0]);
            sigs.add(e.getValue()[1]);
        }
        Bundle b = answer(0);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", sigs);
        return b;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName,
            String purchaseToken) {
        for (Map.Entry<String, String[]> e : owned.entrySet()) {
            if (e.getValue()[2].equals(purchaseToken)) {
                owned.remove(e.getKey());
                return 0;
            }
        }
        return 8;
    }

    /**
     * The host's own call: pays the buy the buy screen shows, signing the purchase data with
     * key (SHA1withRSA). The purchase is owned from then on, until consumed.
     */
    public synchronized void pay(PrivateKey key) throws GeneralSecurityException, JSONException {
        if (buying == null)
            throw new IllegalStateException("no buy screen showing");
        orders++;
        String data = new JSONObject().put("orderId", "STANDIN." + orders)
                .put("packageName", buying[1]).put("productId", buying[0])
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", buying[2]).put("purchaseToken", "token." + orders)
                .toString();
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(key);
        s.update(data.getBytes(StandardCharsets.UTF_8));
        owned.put(buying[0], new String[] {data, Base64.encodeToString(s.sign(), Base64.NO_WRAP),
                "token." + orders});
        paid = true;
    }

    /**
     * Closes the buy screen and gives its answer, as the app's onActivityResult gets it: canceled
     * with RESPONSE_CODE 1, or, once paid, RESULT_OK with the purchase data and its signature.
     */
    public synchronized Instrumentation.ActivityResult closeBuyScreen() {
        if (buying == null)
            throw new IllegalStateException("no buy screen showing");
        Intent result = new Intent();
        int code = Activity.RESULT_CANCELED;
        if (paid) {
            String[] p = owned.get(buying[0]);
            result.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", p[0])
                    .putExtra("INAPP_DATA_SIGNATURE", p[1]);
            code = Activity.RESULT_OK;
        } else {
            result.putExtra("RESPONSE_CODE", 1);
        }
        buying = null;
        return new Instrumentation.ActivityResult(code, result);
    }

    public synchronized boolean owns(String sku) {
        return owned.containsKey(sku);
    }

    private static Bundle answer(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }
}
