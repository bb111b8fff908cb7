/*
 * startSetup binds the store's billing service and keeps it in the volatile service field only
 * when the store supports v3 in-app billing. Every later call reads that field once and fails with
 * -1008 while it is null. Queries and consumes run on new threads and post their results through
 * uiHandler. launchPurchaseFlow instead starts the buy screen and parks its listener and request
 * code until the activity passes the answer to handleActivityResult. dispose drops the binding and
 * any pending purchase.
 */
package com.velverel.plugin.CafeUtil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * In-app billing v3 over the store's IInAppBillingService. Store calls that may take time run on
 * a thread of their own; every listener is called on the UI thread. Purchase data counts only when
 * its signature verifies against the app's public key (base64 X.509, SHA1withRSA).
 */
public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private static final String TAG = "IabHelper";
    /**
     * Billing API version and product type sent with every store call; only in-app products are
     * handled, not subscriptions.
     */
    private static final int API = 3;
    private static final String INAPP = "inapp";
    /**
     * Key of the status code in every store Bundle; responseOf explains how a missing or odd value
     * is read.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    // the store's response codes used here
    private static final int BILLING_UNAVAILABLE = 3;
    // the helper's own codes
    private static final int ERR_REMOTE = -1001;
    /**
     * Negative, so they stay apart from the store's own response codes.
     */
    private static final int ERR_BAD_RESPONSE = -1002;
    private static final int ERR_VERIFICATION = -1003;
    private static final int ERR_SEND_INTENT = -1004;
    private static final int ERR_CANCELED = -1005;
    private static final int ERR_NOT_SET_UP = -1008;

    private final Context context;
    private final String publicKey;
    /**
     * Bound to the main looper, so posted listener calls run on the UI thread whatever thread made
     * the result.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private boolean debug = false;

    private ServiceConnection connection;
    /**
     * Set only once isBillingSupported answers 0, and cleared on disconnect or dispose. It is
     * volatile because worker threads read it. Each method copies it to a local once, so a
     * disconnect during a call can't null it between the check and its use.
     */
    private volatile IInAppBillingService service;

    /**
     * Request code and listener of the one purchase in flight. A second successful launch
     * overwrites both, and a failed launch clears the listener, so only the latest purchase is
     * answered.
     */
    private int purchaseRequestCode = -1;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    /**
     * Binds the store's billing service and asks it for in-app billing v3. A store that can't be
     * bound, or that lacks v3, answers 3.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Kept so that dispose can unbind it.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IInAppBillingService s = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                if (s == null) {
                    result = new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable");
                } else {
                    try {
                        // Any non-zero answer leaves service null, so the helper stays unusable,
                        // and that code goes to the listener unchanged.
                        int r = s.isBillingSupported(API, context.getPackageName(), INAPP);
                        if (r == 0)
                            service = s;
                        result = new IabResult(r, r == 0 ? "Setup successful" : "Billing v3 not supported");
                    } catch (RemoteException e) {
                        result = new IabResult(ERR_REMOTE, "RemoteException during setup");
                    }
                }
                // Posted rather than called, so the listener runs on the UI thread after this
                // callback has returned.
                post(listener, result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // From here on every call fails as not set up; nothing here binds again.
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        boolean bound = false;
        try {
            // bindService can throw SecurityException, or return false when no matching service
            // exists. Both cases end as code 3.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            log("bind refused: " + e);
        }
        if (!bound) {
            // Nulled so that dispose won't try to unbind a connection that was never bound.
            connection = null;
            post(listener, new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable"));
        }
    }

    private void post(final OnIabSetupFinishedListener listener, final IabResult result) {
        log("setup: " + result);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(result);
            }
        });
    }

    /** Owned purchases and, when asked, the details of the owned and the given products. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Filled on this worker thread. The listener gets it only on success and gets null
                // on any failure.
                final Inventory inv = new Inventory();
                IabResult res;
                try {
                    // Details are asked only after the purchase list succeeds, because the owned
                    // SKUs are part of the details request.
                    res = queryPurchases(inv);
                    if (res.isSuccess() && querySkuDetails)
                        res = querySkuDetails(inv, moreSkus);
                } catch (RemoteException e) {
                    res = new IabResult(ERR_REMOTE, "RemoteException during query");
                } catch (JSONException e) {
                    // Thrown when Purchase or SkuDetails can't parse a string the store returned.
                    res = new IabResult(ERR_BAD_RESPONSE, "Bad JSON from the store");
                }
                final IabResult result = res;
                log("query: " + result);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(result, result.isSuccess() ? inv : null);
                    }
                });
            }
        }, "IabHelper query").start();
    }

    /**
     * Pages through getPurchases, sending each reply's continuation token back until it is null or
     * empty. A refused page, mismatched lists or a signature that fails verification abort the
     * whole query. Purchases from earlier pages then stay in inv, but the caller drops inv.
     */
    private IabResult queryPurchases(Inventory inv) throws RemoteException, JSONException {
        IInAppBillingService s = service;
        if (s == null)
            return new IabResult(ERR_NOT_SET_UP, "Billing not set up");
        String token = null;
        do {
            Bundle b = s.getPurchases(API, context.getPackageName(), INAPP, token);
            int r = responseOf(b);
            if (r != 0)
                return new IabResult(r, "Purchase list refused");
            ArrayList<String> data = b.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> sigs = b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Data and signatures pair up by index, so the two lists must be the same length.
            if (data == null || sigs == null || data.size() != sigs.size())
                return new IabResult(ERR_BAD_RESPONSE, "Bad purchase list");
            for (int i = 0; i < data.size(); i++) {
                if (!verify(data.get(i), sigs.get(i)))
                    return new IabResult(ERR_VERIFICATION, "Purchase signature does not verify");
                // Keyed by productId, so a later entry for the same SKU replaces an earlier one.
                inv.addPurchase(new Purchase(data.get(i), sigs.get(i)));
            }
            token = b.getString("INAPP_CONTINUATION_TOKEN");
        } while (token != null && token.length() > 0);
        return new IabResult(0, "Purchases listed");
    }

    /**
     * Details are asked for the owned SKUs plus any of moreSkus not already listed, in slices.
     * Example: 45 SKUs go as 0–19, 20–39 and 40–44, and Math.min stops the last slice at the end
     * of the list. One refused slice fails the whole call.
     */
    private IabResult querySkuDetails(Inventory inv, List<String> moreSkus)
            throws RemoteException, JSONException {
        IInAppBillingService s = service;
        if (s == null)
            return new IabResult(ERR_NOT_SET_UP, "Billing not set up");
        ArrayList<String> skus = new ArrayList<String>(inv.getOwnedSkus());
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku))
                    skus.add(sku);
            }
        }
        // the store takes at most 20 products a call
        for (int i = 0; i < skus.size(); i += 20) {
            Bundle ask = new Bundle();
            ask.putStringArrayList("ITEM_ID_LIST",
                    new ArrayList<String>(skus.subList(i, Math.min(i + 20, skus.size()))));
            Bundle b = s.getSkuDetails(API, context.getPackageName(), INAPP, ask);
            int r = responseOf(b);
            if (r != 0)
                return new IabResult(r, "Product details refused");
            ArrayList<String> list = b.getStringArrayList("DETAILS_LIST");
            if (list == null)
                return new IabResult(ERR_BAD_RESPONSE, "No product details");
            for (String json : list)
                inv.addSkuDetails(new SkuDetails(json));
        }
        return new IabResult(0, "Product details listed");
    }

    /**
     * Asks the store for the buy screen of sku and starts it for result; the answer comes through
     * handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        // Runs on the caller's thread, and getBuyIntent blocks on a call into the store.
        IInAppBillingService s = service;
        IabResult fail;
        if (s == null) {
            fail = new IabResult(ERR_NOT_SET_UP, "Billing not set up");
        } else {
            try {
                Bundle b = s.getBuyIntent(API, context.getPackageName(), sku, INAPP, extraData);
                int r = responseOf(b);
                PendingIntent buy = b.getParcelable("BUY_INTENT");
                // A success code with no PendingIntent still fails, and is reported as -1002.
                if (r == 0 && buy != null) {
                    // Stored before the screen starts, so the result that later comes through the
                    // activity can be matched to this purchase.
                    purchaseRequestCode = requestCode;
                    purchaseListener = listener;
                    activity.startIntentSenderForResult(buy.getIntentSender(), requestCode,
                            new Intent(), 0, 0, 0);
                    return;
                }
                fail = new IabResult(r == 0 ? ERR_BAD_RESPONSE : r, "No buy intent for " + sku);
            } catch (RemoteException e) {
                fail = new IabResult(ERR_REMOTE, "RemoteException asking to buy");
            } catch (IntentSender.SendIntentException e) {
                fail = new IabResult(ERR_SEND_INTENT, "Buy screen could not start");
            }
        }
        log("purchase: " + fail);
        // A failure clears any pending listener and is reported right away on the caller's thread,
        // not through uiHandler.
        purchaseListener = null;
        listener.onIabPurchaseFinished(fail, null);
    }

    /**
     * Reads the buy screen's answer. Returns false when requestCode is not the pending purchase.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Read once and cleared before the listener is called, so each purchase result is
        // delivered only once.
        OnIabPurchaseFinishedListener listener = purchaseListener;
        if (requestCode != purchaseRequestCode || listener == null)
            return false;
        purchaseListener = null;
        IabResult result;
        Purchase purchase = null;
        // A null Intent counts as a bad response. An Intent without RESPONSE_CODE counts as 0 (see
        // responseOf).
        int r = data == null ? ERR_BAD_RESPONSE : responseOf(data.getExtras());
        String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String sig = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        // A store error code wins over cancellation. Example: RESULT_CANCELED with r 0 reports
        // -1005, while r 1 reports 1.
        if (resultCode != Activity.RESULT_OK || r != 0) {
            result = new IabResult(r != 0 ? r : ERR_CANCELED, "Purchase not completed");
        } else if (json == null || sig == null || !verify(json, sig)) {
            result = new IabResult(ERR_VERIFICATION, "Purchase signature does not verify");
        } else {
            try {
                purchase = new Purchase(json, sig);
                result = new IabResult(0, "Purchase successful");
            } catch (JSONException e) {
                result = new IabResult(ERR_BAD_RESPONSE, "Bad purchase data");
            }
        }
        log("purchase: " + result);
        // Called on whatever thread delivered the activity result.
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Consumes the purchase so that it can be bought again; listener may be null. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IInAppBillingService s = service;
                IabResult res;
                if (s == null) {
                    res = new IabResult(ERR_NOT_SET_UP, "Billing not set up");
                } else if (purchase.getToken() == null) {
                    res = new IabResult(ERR_BAD_RESPONSE, "Purchase has no token");
                } else {
                    try {
                        int r = s.consumePurchase(API, context.getPackageName(), purchase.getToken());
                        // The store's code is passed on as it is.
                        res = new IabResult(r, r == 0 ? "Consumed" : "Consume refused");
                    } catch (RemoteException e) {
                        res = new IabResult(ERR_REMOTE, "RemoteException during consume");
                    }
                }
                final IabResult result = res;
                log("consume " + purchase.getSku() + ": " + result);
                // listener is optional; without one the result is only logged.
                if (listener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onConsumeFinished(purchase, result);
                        }
                    });
                }
            }
        }, "IabHelper consume").start();
    }

    /** Unbinds the store's service; the helper can't be used afterwards. */
    public void dispose() {
        // connection is null when setup never ran or the bind failed. Unbinding a connection the
        // system doesn't hold throws IllegalArgumentException, which is only logged.
        if (connection != null) {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                log("unbind: " + e);
            }
        }
        connection = null;
        service = null;
        purchaseListener = null;
    }

    /**
     * A null Bundle gives -1002 and a Bundle without the key gives 0. An Integer or Long gives its
     * int value, for example a Long 7 gives 7. Any other type gives -1002.
     */
    private static int responseOf(Bundle b) {
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        if (o == null)
            return b == null ? ERR_BAD_RESPONSE : 0;
        if (o instanceof Integer || o instanceof Long)
            return ((Number) o).intValue();
        return ERR_BAD_RESPONSE;
    }

    /**
     * Rebuilds the key from publicKey on every call and checks the signature over the UTF-8 bytes
     * of data. Any exception, including one from a null data or signature, yields false and is
     * never thrown to the caller.
     */
    private boolean verify(String data, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(key);
            s.update(data.getBytes("UTF-8"));
            return s.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // no key, bad base64 or a bad key: nothing verifies
            log("verify: " + e);
            return false;
        }
    }

    /**
     * Silent unless enableDebugLogging(true) was called, though callers still build the message.
     */
    private void log(String msg) {
        if (debug)
            Log.d(TAG, msg);
    }
}
