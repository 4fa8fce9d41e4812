/*
 * Stand-in for the Google Play Store's in-app billing service (billing API v3), bound in-process where the
 * device has the Play Store (com.lorritix.engine.PlayStoreDevice). It sells "inapp" products from its
 * catalog (addProduct: the store's setting) and answers unpaid: the account owns nothing and its purchase
 * screen (PurchaseActivity) cancels. Only a test reaches the members that record a purchase, arm the purchase
 * screen to pay or make the store fail: package-private instance members, used through the test-scope
 * PlayStoreAccount (the engine console calls static methods only).
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.math.BigDecimal;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends IInAppBillingService.Stub {
    private static final String TAG = "InAppBillingService";
    static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4,
            DEVELOPER_ERROR = 5, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
    private static final int MAX_SKUS = 20;
    private static KeyPair key;

    /** The device's store (the one made last), as the purchase screen reaches it. */
    static InAppBillingService current;

    private final Context context;
    private final Map<String, JSONObject> catalog = new LinkedHashMap<String, JSONObject>();
    /** The account's unconsumed purchases, by purchase token. */
    final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
    /** Set by a test: the purchase screen buys once instead of cancelling. */
    boolean pays;
    /** Set by a test: getPurchases, or consumePurchase, answers this response code instead of working. */
    int purchasesFailure, consumeFailure;

    static final class Purchase {
        final String productId, token, data, signature;

        Purchase(String productId, String token, String data, String signature) {
            this.productId = productId;
            this.token = token;
            this.data = data;
            this.signature = signature;
        }
    }

    public InAppBillingService(Context context) {
        this.context = context;
        current = this;
    }

    /** Puts a product on sale: price is a decimal amount ("0.99"), currency an ISO 4217 code. */
    public synchronized void addProduct(String productId, String title, String price, String currency) {
        try {
            // These details carry no "price" or "description" field, which Play's SKU details JSON
            // holds besides the fields put here.
            catalog.put(productId, new JSONObject().put("productId", productId).put("type", "inapp")
                    .put("title", title).put("price_amount_micros", new BigDecimal(price).movePointRight(6).longValue())
                    .put("price_currency_code", currency));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public int a(int apiVersion, String packageName, String type) {
        // Only "inapp" counts as supported here, so "subs" gives BILLING_UNAVAILABLE; Play's v3
        // service also answers OK for "subs" where subscriptions are supported.
        return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        int code = skus == null || skus.size() > MAX_SKUS ? DEVELOPER_ERROR : a(apiVersion, packageName, type);
        answer.putInt("RESPONSE_CODE", code);
        if (code == OK) {
            ArrayList<String> details = new ArrayList<String>();
            for (String sku : skus) {
                if (catalog.containsKey(sku)) {
                    details.add(catalog.get(sku).toString());
                }
            }
            answer.putStringArrayList("DETAILS_LIST", details);
        }
        Log.i(TAG, "getSkuDetails " + skus + " -> " + code);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        int code = a(apiVersion, packageName, type) != OK ? BILLING_UNAVAILABLE
                : !catalog.containsKey(sku) ? ITEM_UNAVAILABLE : owns(sku) ? ITEM_ALREADY_OWNED : OK;
        answer.putInt("RESPONSE_CODE", code);
        if (code == OK) {
            Intent screen = new Intent(context, PurchaseActivity.class).putExtra("packageName", packageName)
                    .putExtra("productId", sku).putExtra("developerPayload", developerPayload);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        Log.i(TAG, "getBuyIntent " + sku + " -> " + code);
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        int code = purchasesFailure != 0 ? purchasesFailure : a(apiVersion, packageName, type);
        answer.putInt("RESPONSE_CODE", code);
        if (code == OK) {
            ArrayList<String> data = new ArrayList<String>(), signatures = new ArrayList<String>();
            for (Purchase purchase : owned.values()) {
                data.add(purchase.data);
                signatures.add(purchase.signature);
            }
            // Only the data and signature lists are answered, and continuationToken is ignored;
            // Play's getPurchases also returns INAPP_PURCHASE_ITEM_LIST and, for long lists,
            // INAPP_CONTINUATION_TOKEN.
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        }
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        int code = consumeFailure != 0 ? consumeFailure : apiVersion < 3 ? BILLING_UNAVAILABLE
                : owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
        Log.i(TAG, "consumePurchase " + purchaseToken + " -> " + code);
        return code;
    }

    /** The purchase screen's answer: a new purchase when a test armed a payment, else null (cancelled). */
    synchronized Purchase buy(String packageName, String sku, String developerPayload) {
        if (!pays) {
            return null;
        }
        pays = false;
        return record(packageName, sku, developerPayload);
    }

    /** Makes the account own sku, as Play does when a purchase is paid; returns the purchase. */
    synchronized Purchase record(String packageName, String sku, String developerPayload) {
        String token = UUID.randomUUID().toString();
        Random random = new Random();
        String data;
        try {
            data = new JSONObject().put("orderId", String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000),
                            random.nextInt(10000), random.nextInt(10000), random.nextInt(100000)))
                    .put("packageName", packageName).put("productId", sku).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0).put("developerPayload", developerPayload).put("purchaseToken", token).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        Purchase purchase = new Purchase(sku, token, data, sign(data));
        owned.put(token, purchase);
        Log.i(TAG, "purchase recorded: " + data);
        return purchase;
    }

    private boolean owns(String sku) {
        for (Purchase purchase : owned.values()) {
            if (purchase.productId.equals(sku)) {
                return true;
            }
        }
        return false;
    }

    /** The store's signature of the purchase data (SHA1withRSA with the store's key, in Base64). */
    private static String sign(String data) {
        try {
            if (key == null) {
                // The key pair is generated in this process on first use, so these signatures do
                // not verify against the app's public key; Play signs purchase data with the
                // private key that belongs to the app's developer account.
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                key = generator.generateKeyPair();
            }
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(key.getPrivate());
            signature.update(data.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
