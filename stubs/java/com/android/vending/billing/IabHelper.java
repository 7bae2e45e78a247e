/*
 * Stand-in for the Play billing helper (IabHelper), not the real library. It never pays unless a
 * test's own call to payNextPurchase made it: every other purchase flow ends unpaid ("user
 * cancelled"), whatever the store screen returned.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    /** Action and extra of the store screen that launchPurchaseFlow starts for a result. */
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final String EXTRA_SKU = "sku";

    /** Price and currency armed by payNextPurchase; null when nothing is armed. */
    private static String[] armedPayment;
    private static long orderCount;

    private final String publicKey;
    private int requestCode = -1;
    private String sku;
    private String payload;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
        this.publicKey = base64PublicKey;
    }

    /**
     * Test-only: the next purchase flow that finishes with RESULT_OK pays at this price and
     * currency. One-shot: the next finished flow spends it, paid or not. Nothing in the app,
     * its settings or the start program calls this.
     */
    public static void payNextPurchase(String price, String currency) {
        armedPayment = new String[]{price, currency};
    }

    private static String[] takeArmedPayment() {
        String[] payment = armedPayment;
        armedPayment = null;
        return payment;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // Reports success at once, on the caller's thread, without connecting to any billing
        // service; the real helper binds to the store service and reports asynchronously, possibly
        // with a failure.
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /** Starts the store screen for sku; handleActivityResult finishes the flow. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        this.sku = sku;
        this.requestCode = requestCode;
        this.payload = extraData;
        this.purchaseListener = listener;
        act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, sku), requestCode);
    }

    /** Returns false when the result is not that of the pending purchase flow. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != this.requestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        String[] payment = takeArmedPayment();
        if (payment == null || resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User cancelled."), null);
            return true;
        }
        String orderId = "GPA." + System.currentTimeMillis() + "-" + (++orderCount);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("orderId", orderId);
        json.put("productId", sku);
        json.put("developerPayload", payload);
        String purchaseData = new JSONObject(json).toString();
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                new Purchase(orderId, sku, payload, purchaseData, sign(purchaseData), payment[0], payment[1]));
        return true;
    }

    /** Base64 of SHA-256 over the key and the purchase data. */
    private String sign(String data) {
        try {
            // The stub makes its own signature from the key; the real helper only verifies the
            // store's signature against the public key.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((publicKey + data).getBytes("UTF-8"));
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        // Reports success at once and consumes nothing; the real helper consumes on a background
        // thread and posts the result back.
        listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
    }

    /** Drops the pending flow; its result is no longer handled. */
    public void dispose() {
        purchaseListener = null;
        requestCode = -1;
    }
}
