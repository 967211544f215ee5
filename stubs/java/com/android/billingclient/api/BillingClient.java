/*
 * Stand-in for Play Billing's BillingClient. No billing service is rebuilt: it connects, answers
 * product details from products.json beside it, opens no payment and answers every purchase flow
 * USER_CANCELED. Purchases it owns (made only when test code sets paidPurchaseState) are kept in a
 * SharedPreferences file of the app, can be queried, and are removed by consuming them.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillingClient {
    private static final String TAG = "BillingClient";
    private static final String PREFERENCES = "billing_stand_in";
    private static final String OWNED = "owned_purchases";

    /**
     * 0 (the default): every purchase flow ends unpaid. Purchase.PurchaseState.PURCHASED or PENDING:
     * a flow makes a purchase in that state. Only test code sets it.
     */
    static int paidPurchaseState = 0;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** This client never loses its connection, so there is nothing to reconnect. */
        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(ok());
        });
    }

    /** The one feature asked for is product details ("fff"), which this client has. */
    public BillingResult isFeatureSupported(String feature) {
        return ok();
    }

    /**
     * Answers the requested ids that the product list holds; other ids are left out. Like the
     * other calls below except queryPurchasesAsync, it is only made once connected.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        JSONArray catalog = readProducts();
        for (QueryProductDetailsParams.Product product : params.productList) {
            for (int i = 0; i < catalog.length(); i++) {
                JSONObject entry = catalog.optJSONObject(i);
                if (ProductType.INAPP.equals(product.productType) && entry.optString("productId").equals(product.productId)) {
                    found.add(new ProductDetails(entry));
                }
            }
        }
        Log.i(TAG, "queryProductDetails: " + params.productList.size() + " asked, " + found.size() + " found");
        mainHandler.post(() -> responseListener.onProductDetailsResponse(ok(), new QueryProductDetailsResult(found)));
    }

    /**
     * Opens no payment screen. The outcome goes to the purchases listener: ITEM_ALREADY_OWNED for a
     * product still owned, USER_CANCELED while unpaid, else OK with the new purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        Log.i(TAG, "launchBillingFlow: " + productId);
        BillingResult answer;
        List<Purchase> purchases = null;
        if (findOwned(productId) != null) {
            answer = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned: " + productId);
        } else if (paidPurchaseState == 0) {
            answer = new BillingResult(BillingResponseCode.USER_CANCELED, "No payment was made.");
        } else {
            answer = ok();
            purchases = Collections.singletonList(newPurchase(productId, paidPurchaseState));
        }
        List<Purchase> delivered = purchases;
        mainHandler.post(() -> listener.onPurchasesUpdated(answer, delivered));
        return ok();
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        BillingResult answer = ready ? ok() : disconnected();
        List<Purchase> purchases = new ArrayList<>();
        if (ready && ProductType.INAPP.equals(params.productType)) {
            JSONArray owned = readOwned();
            for (int i = 0; i < owned.length(); i++) {
                purchases.add(toPurchase(owned.optString(i)));
            }
        }
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(answer, purchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        JSONArray owned = readOwned();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < owned.length(); i++) {
            if (!toPurchase(owned.optString(i)).getPurchaseToken().equals(params.purchaseToken)) {
                kept.put(owned.optString(i));
            }
        }
        BillingResult answer;
        if (kept.length() == owned.length()) {
            answer = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
        } else {
            preferences().edit().putString(OWNED, kept.toString()).apply();
            Log.i(TAG, "consumed: " + params.purchaseToken);
            answer = ok();
        }
        mainHandler.post(() -> responseListener.onConsumeResponse(answer, params.purchaseToken));
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing client is not connected.");
    }

    private Purchase newPurchase(String productId, int state) {
        try {
            JSONObject json = new JSONObject();
            if (state == Purchase.PurchaseState.PURCHASED) {
                json.put("orderId", "GPA." + UUID.randomUUID());
            }
            json.put("packageName", context.getPackageName());
            json.put("productIds", new JSONArray().put(productId));
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", state);
            json.put("purchaseToken", UUID.randomUUID().toString());
            JSONArray owned = readOwned().put(json.toString());
            preferences().edit().putString(OWNED, owned.toString()).apply();
            return toPurchase(json.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The owned purchase of this product, or null. */
    private Purchase findOwned(String productId) {
        JSONArray owned = readOwned();
        for (int i = 0; i < owned.length(); i++) {
            Purchase purchase = toPurchase(owned.optString(i));
            if (purchase.getProducts().contains(productId)) {
                return purchase;
            }
        }
        return null;
    }

    /** No key signs the stand-in's purchases, so the signature is empty. */
    private static Purchase toPurchase(String json) {
        try {
            return new Purchase(json, "");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private JSONArray readOwned() {
        try {
            return new JSONArray(preferences().getString(OWNED, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private static JSONArray readProducts() {
        try (InputStream in = BillingClient.class.getResourceAsStream("products.json")) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e(TAG, "products.json not readable", e);
            return new JSONArray();
        }
    }
}
