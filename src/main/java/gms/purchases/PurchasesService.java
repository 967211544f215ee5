/*
 * Bridges Google Play Billing one-time (in-app) purchases to native code: init builds the
 * BillingClient and registers native functions, setupProducts loads product details into
 * productDetailsMap, startBuy launches the billing flow, and consuming purchases and handling
 * leftover purchases are exposed as further calls. Every purchase result, whether from the
 * client's update listener or from queryPurchasesAsync, goes to onPurchasesUpdated. That method
 * turns each product of each Purchase into a PurchaseResultData and either delivers it to the
 * pending callback or records it in unhandledTransactions. Only one purchase is tracked at a time,
 * through currentPurchaseCallback and currentPurchaseProductId, and both are cleared once a result
 * is delivered. All state is static and billingClient is created in init, so init must run before
 * the other entry points that use the client.
 */
package gms.purchases;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import gms.crashlyticsLog.CrashlyticsLogger;
import gms.nativeBridge.NativeBridge;
import gms.utils.JsonHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchasesService {
    /**
     * Activity class captured in init; buyCurrentPurchase calls its public static getContext() by
     * reflection to get the Activity passed to launchBillingFlow.
     */
    private static Class<?> activityClass;
    private static BillingClient billingClient;
    /**
     * When true, onResume re-queries purchases. startBuy sets it to false so returning from the
     * billing screen does not trigger an extra query, and onResume sets it back to true
     * afterwards.
     */
    private static boolean queryPurchasesOnResume = true;
    /**
     * Full Play product id to ProductDetails, filled by initProducts and read for prices and for
     * launching the billing flow; a non-empty map is what isProductsReady reports as ready.
     */
    private static final HashMap<String, ProductDetails> productDetailsMap = new HashMap<>();
    /**
     * Full product id to order id (or "no-order-id") for purchases that were not delivered to a
     * current purchase or are still pending; entries are removed on successful consume, on a final
     * result for the current product, or all at once when a successful query returns no purchases.
     */
    private static final HashMap<String, String> unhandledTransactions = new HashMap<>();
    /**
     * Prefix stripped from full product ids by getShortProductId; set by setupProducts.
     */
    private static String skuPrefix;
    private static final List<String> productIds = new ArrayList<>();
    /**
     * Callback of the one purchase being tracked, paired with currentPurchaseProductId; set by
     * setCurrentPurchase and cleared whenever a result or error is delivered.
     */
    private static PurchaseCallback currentPurchaseCallback = null;
    private static String currentPurchaseProductId = null;
    /**
     * Set by onPause and cleared by onResume; while true, onPurchasesUpdated only stores its input
     * instead of processing it.
     */
    private static boolean isApplicationInBackground = false;
    /**
     * Response code saved while in the background, so that a cancel that happened then still
     * yields a Canceled result when the data is processed after resume; reset to 0 at the end of
     * onPurchasesUpdated.
     */
    private static int pauseBillingStatusCode = 0;
    /**
     * Purchases saved while in the background; used in place of an empty or null purchase list the
     * next time onPurchasesUpdated runs in the foreground.
     */
    private static List<Purchase> pausePurchasesResponse = null;
    /**
     * Counts delayed re-queries made while a purchase is current but no matching result has
     * arrived; capped at 2 before the purchase is reported as failed.
     */
    private static int updateBillingStateRetry = 0;
    /**
     * Switched on once by the native "activateLog" call and never turned off; routes log() output
     * to a native event instead of Crashlytics.
     */
    private static boolean nativeLogEnabled;


    @FunctionalInterface
    public interface PurchaseCallback {
        /**
         * Receives the final (or deferred) result of the tracked purchase; called at most once per
         * setCurrentPurchase because the callback is cleared right after.
         */
        void call(PurchaseResultData data);
    }

    @FunctionalInterface
    public interface ConnectCallback {
        /**
         * result is true when the billing client is ready; error is empty on success and carries
         * the response code and debug message otherwise.
         */
        void call(boolean result, String error);
    }

    /**
     * String states sent to native code in the "state" field of a purchase result.
     */
    public static class PurchaseResultDataState {
        public static final String UNKNOWN = "Unknown";
        public static final String COMPLETED = "Completed";
        public static final String DEFERRED = "Deferred";
        public static final String CANCELED = "Canceled";
        public static final String FAILED = "Failed";
    }

    /**
     * Purchase result passed to callbacks and serialized by getJsonPurchaseResult; fields left
     * null, and a price of 0.0, are omitted from the JSON.
     */
    public static class PurchaseResultData {
        String productId;
        String transactionId;
        String token;
        String originalJson;
        String signature;
        String state = PurchaseResultDataState.UNKNOWN;
        double price;
        String currencyCode;
        String errorMessage;

        /**
         * Fills the result for one product of a Purchase, since a Purchase can list several
         * products and onPurchasesUpdated calls this once per product.
         */
        public void initFromPurchase(Purchase purchase, String product) {
            productId = product;
            transactionId = purchase.getOrderId();

            // Only a PURCHASED purchase gets the token, original JSON and signature needed to
            // verify and consume it; PENDING maps to Deferred and any other state to Failed.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                state = PurchaseResultDataState.COMPLETED;

                token = purchase.getPurchaseToken();
                originalJson = purchase.getOriginalJson();
                signature = purchase.getSignature();

                // Get price info from product details
                if (PurchasesService.getProductDetailsMap().containsKey(productId)) {
                    ProductDetails productDetails = PurchasesService.getProductDetailsMap().get(productId);
                    ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                    // Micros divided by one million, e.g. 1990000 micros becomes 1.99.
                    price = offerDetails.getPriceAmountMicros() / 1000000.0d; // micros to price amount
                    currencyCode = offerDetails.getPriceCurrencyCode(); // ISO 4217 currency code
                } else {
                    // With price 0.0 the JSON result omits the price field, while the fallback
                    // currency code is still sent.
                    price = 0.0;
                    currencyCode = "USD"; // default fallback
                }
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                state = PurchaseResultDataState.DEFERRED;
            } else {
                state = PurchaseResultDataState.FAILED;
            }
        }
    }

    /**
     * Builds the JSON object delivered to native code; put failures are only printed, so a
     * partially filled object can still be returned.
     */
    private static JSONObject getJsonPurchaseResult(PurchaseResultData purchaseData) {
        JSONObject result = new JSONObject();

        try {
            result.put("state", purchaseData.state);
            result.put("productId", purchaseData.productId);
            if (purchaseData.transactionId != null)
                result.put("transactionId", purchaseData.transactionId);

            if (purchaseData.token != null)
                result.put("token", purchaseData.token);
            if (purchaseData.originalJson != null)
                result.put("originalJson", purchaseData.originalJson);
            if (purchaseData.signature != null)
                result.put("signature", purchaseData.signature);
            if (purchaseData.price != 0.0)
                result.put("price", purchaseData.price);
            if (purchaseData.currencyCode != null)
                result.put("currencyCode", purchaseData.currencyCode);
            if (purchaseData.errorMessage != null)
                result.put("errorMessage", purchaseData.errorMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Order matters: the client is built before any native function that uses it is registered,
     * and the initial connect queries existing purchases. Because no purchase is current at that
     * point, every owned purchase is recorded in unhandledTransactions for native code to process.
     */
    public static void init(Activity activity) {
        activityClass = activity.getClass();

        // Pending one-time purchases are enabled, so purchases that are not yet paid arrive in the
        // PENDING state and become Deferred results.
        billingClient = BillingClient
                .newBuilder(activity)
                .enablePendingPurchases(
                        PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
                )
                .setListener((billingResult, purchases) -> {
                    relayPurchasesUpdated(billingResult, purchases);
                })
                .enableAutoServiceReconnection()
                .build();

        // Each registration maps a native function name to a handler; sync handlers return a
        // JSONObject directly, async ones answer through the supplied callback.
        NativeBridge.registerFunction("PurchasesService.activateLog", args -> enableNativeLog(args));

        NativeBridge.registerAsyncFunction("PurchasesService.initProducts", (args, callback) -> {
            setupProducts(args, callback);
        });
        NativeBridge.registerFunction("PurchasesService.getProductData", args -> getProductData(args));

        NativeBridge.registerFunction("PurchasesService.isProductsReady", args -> isProductsReady(args));

        NativeBridge.registerAsyncFunction("PurchasesService.buy", (args, callback) -> {
            startBuy(args, callback);
        });

        NativeBridge.registerFunction("PurchasesService.getUnhandledTransactions", args -> getUnhandledTransactions(args));

        NativeBridge.registerAsyncFunction("PurchasesService.consumePurchase", (args, callback) -> {
            startConsumePurchase(args, callback);
        });

        NativeBridge.registerAsyncFunction("PurchasesService.processUnhandledTransaction", (args, callback) -> {
            processUnhandledTransaction(args, callback);
        });

        NativeBridge.registerFunction("PurchasesService.getShortProductId", args -> extractShortProductId(args));

        // On a successful connection, leftover purchases are loaded through
        // purchasesResponseListener into onPurchasesUpdated.
        connect((result, error) -> {
            if (result) {
                queryPurchasesAsync();
            }
        });
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void onDestroy() {
    }

    /**
     * Processes purchase updates that were deferred while in the background by re-querying, unless
     * a buy just started set queryPurchasesOnResume to false; the flag is reset to true either
     * way.
     */
    public static void onResume() {
        isApplicationInBackground = false;
        if (billingClient != null && billingClient.isReady()) {
            if (queryPurchasesOnResume) {
                log("onResume: queryPurchasesAsync");
                queryPurchasesAsync();
            }
        }
        queryPurchasesOnResume = true;
    }

    public static void onPause() {
        isApplicationInBackground = true;
    }

    /**
     * Sends log lines to native code as "PurchasesService.log" events once native logging is
     * enabled, otherwise to Crashlytics with a "[PurchasesService]" prefix.
     */
    public static void log(String logString) {
        if (nativeLogEnabled) {
            JSONObject json = new JSONObject();
            try {
                json.put("logString", logString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            NativeBridge.dispatchEvent("PurchasesService.log", json);
        } else {
            CrashlyticsLogger.log("[PurchasesService] " + logString);
        }
    }

    private static boolean hasProductInfo(String productId) {
        return productDetailsMap.containsKey(productId);
    }

    /**
     * Exposes the shared map itself, not a copy; PurchaseResultData reads prices from it.
     */
    public static HashMap<String, ProductDetails> getProductDetailsMap() {
        return productDetailsMap;
    }

    /**
     * Listener for every queryPurchasesAsync call, so that query results go through the same
     * onPurchasesUpdated path as live updates.
     */
    private static final PurchasesResponseListener purchasesResponseListener = (billingResult, purchases) -> {
        relayPurchasesUpdatedAgain(billingResult, purchases);
    };

    /**
     * Calls and clears the callback but leaves currentPurchaseProductId for the caller to clear.
     */
    private static void handleCurrentCallback(PurchaseResultData purchaseData) {
        if (currentPurchaseCallback != null) {
            currentPurchaseCallback.call(purchaseData);
            currentPurchaseCallback = null;
        }
    }

    /**
     * Delivers only results whose product matches the current purchase; results for other products
     * are ignored here and tracked as unhandled by onPurchasesUpdated instead.
     */
    private static void handlePurchaseCallback(PurchaseResultData purchaseData) {
        if (currentPurchaseCallback == null)
            return;

        if (purchaseData.productId.equals(currentPurchaseProductId)) {
            handleCurrentCallback(purchaseData);
            currentPurchaseCallback = null;
            currentPurchaseProductId = null;
        }
    }

    /**
     * Reports a Failed result with the message to the current callback if a purchase is tracked,
     * and always clears the tracking so a new purchase can start.
     */
    private static void handlePurchaseCallbackError(String errorMessage) {
        log(errorMessage);
        if (currentPurchaseCallback != null && currentPurchaseProductId != null) {
            PurchaseResultData data = new PurchaseResultData();
            data.productId = currentPurchaseProductId;
            data.state = PurchaseResultDataState.FAILED;
            data.errorMessage = errorMessage;

            handleCurrentCallback(data);
        }
        currentPurchaseCallback = null;
        currentPurchaseProductId = null;
    }

    private static void relayPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        onPurchasesUpdated(billingResult, purchases);
    }

    private static void relayPurchasesUpdatedAgain(BillingResult billingResult, List<Purchase> purchases) {
        onPurchasesUpdated(billingResult, purchases);
    }

    /**
     * Central handler for listener updates and query results. In the background it only stores the
     * response code and purchases. In the foreground it classifies purchases, delivers the current
     * purchase's result, and for a current purchase with no match either retries the query or
     * reports Canceled or Failed. It then resets the background and retry state.
     */
    private static void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (isApplicationInBackground) {
            // store billingResult.getResponseCode() and purchases for check later
            log("Skip onPurchasesUpdated in background");
            // queryPurchasesOnResume is forced to true so onResume re-queries and this method runs
            // again with foreground handling.
            pauseBillingStatusCode = billingResult.getResponseCode();
            queryPurchasesOnResume = true;
            pausePurchasesResponse = purchases;
            return;
        }

        int responseCode = billingResult.getResponseCode();
        // ITEM_ALREADY_OWNED counts as success, so an owned but unconsumed product is processed
        // through the returned purchases like a new one.
        boolean isSuccess = responseCode == BillingClient.BillingResponseCode.OK ||
                responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;
        // Falls back to purchases saved in the background when the current call has none, e.g.
        // when the post-resume query returns an empty list.
        if (purchases == null || purchases.isEmpty()) {
            if (pausePurchasesResponse != null && !pausePurchasesResponse.isEmpty()) {
                purchases = pausePurchasesResponse;
            }
        }
        boolean hasPurchases = purchases != null && !purchases.isEmpty();

        if (hasPurchases) {
            log("onPurchasesUpdated. Code: " + responseCode);
        } else {
            log("onPurchasesUpdated. No new purchases");
        }

        if (!isSuccess) {
            log("onPurchasesUpdated. Debug message: " + billingResult.getDebugMessage());
        }

        if (isSuccess && hasPurchases) {
            // Target captured before the loop because handlePurchaseCallback clears
            // currentPurchaseProductId after the first delivery.
            String targetPurchaseId = currentPurchaseProductId;
            for (Purchase purchase : purchases) {
                for (String product : purchase.getProducts()) {
                    PurchaseResultData data = new PurchaseResultData();
                    data.initFromPurchase(purchase, product);

                    // handle unhandledTransactions on pending purchase
                    if (data.state.equals(PurchaseResultDataState.DEFERRED) || !product.equals(targetPurchaseId)) {
                        log("Add unhandled transaction: " + product);
                        String transactionId = purchase.getOrderId() != null ? purchase.getOrderId() : "no-order-id";
                        unhandledTransactions.put(product, transactionId);
                        logUnhandledTransaction(getShortProductId(product), transactionId);
                    }
                    // A Deferred result for the target product is still delivered, so the caller
                    // learns the purchase is pending while it stays in unhandledTransactions.
                    if (targetPurchaseId == null || product.equals(targetPurchaseId)) {
                        handlePurchaseCallback(data);
                    }
                }
            }
        } else if (isSuccess) {
            // A successful response with no purchases means the previously recorded pending
            // purchases no longer exist, so they are dropped; the Failed results only reach a
            // callback if one is still set.
            if (!unhandledTransactions.isEmpty() && currentPurchaseProductId == null) {
                // release pending purchases
                for (String product : unhandledTransactions.keySet()) {
                    PurchaseResultData data = new PurchaseResultData();
                    data.productId = product;
                    data.state = PurchaseResultDataState.FAILED;
                    data.errorMessage = "pending transactions was failed";
                    handlePurchaseCallback(data);
                }
                unhandledTransactions.clear();
            }
        }

        // Still set only if no returned purchase matched the current product.
        if (currentPurchaseProductId != null) {
            PurchaseResultData data = new PurchaseResultData();
            data.productId = currentPurchaseProductId;
            // A cancel is detected either in the current response or in the code stored while the
            // app was in the background.
            if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED ||
                    pauseBillingStatusCode == BillingClient.BillingResponseCode.USER_CANCELED
            ) {
                data.state = PurchaseResultDataState.CANCELED;
            } else {
                // Success without a matching purchase is retried up to twice, each time
                // re-querying after 2 seconds. The early return skips the reset below, so the
                // retry count and saved background state survive until the third pass reports
                // Failed.
                if (isSuccess && updateBillingStateRetry < 2) {
                    updateBillingStateRetry++;
                    android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> {
                        // query the purchases again later
                        queryPurchasesAsync();
                    }, 2000);
                    return;
                }

                data.state = PurchaseResultDataState.FAILED;
                data.errorMessage = "billing response code: " + responseCode;

                // A successful response that only returned other products is reported with the
                // unhandled product ids to explain the failure.
                if (isSuccess && hasPurchases) {
                    data.errorMessage = "has another purchases, Unhandled: " + unhandledTransactions.keySet();
                }
            }

            // The current product is removed from unhandled tracking because its outcome is being
            // delivered now.
            unhandledTransactions.remove(currentPurchaseProductId);
            handlePurchaseCallback(data);
        }

        pauseBillingStatusCode = 0;
        updateBillingStateRetry = 0;
        pausePurchasesResponse = null;
    }

    /**
     * Queries only in-app (one-time) purchases; results arrive in onPurchasesUpdated through
     * purchasesResponseListener.
     */
    private static void queryPurchasesAsync() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, purchasesResponseListener);
    }

    /**
     * Calls back immediately if the client is ready; otherwise starts a connection and reports the
     * setup result, or false when the service disconnects.
     */
    private static void connect(ConnectCallback connectCallback) {
        if (billingClient.isReady()) {
            connectCallback.call(true, "");
            return;
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                log("Billing client setup finished. Response code: " + billingResult.getResponseCode() + " message: " + billingResult.getDebugMessage());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    log("Billing client connected");
                    connectCallback.call(true, "");
                } else {
                    connectCallback.call(false, "Code: " + billingResult.getResponseCode() + ". message: " + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                log("Billing client disconnected");
                connectCallback.call(false, "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Connects, then queries details for all productIds and stores every returned ProductDetails
     * in productDetailsMap. The query only proceeds when the feature check returns OK.
     */
    private static void initProducts(ConnectCallback callback) {
        connect((result, error) -> {
            if (result) {
                BillingResult billingResult = billingClient.isFeatureSupported("fff");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<QueryProductDetailsParams.Product> queryProducts = new ArrayList<>();
                    // One builder is reused for every product; each build() takes the id set just
                    // before it.
                    QueryProductDetailsParams.Product.Builder builder = QueryProductDetailsParams.Product.newBuilder();
                    for (String productId : productIds) {
                        queryProducts.add(builder.setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build());
                    }
                    QueryProductDetailsParams queryDetailsParams = QueryProductDetailsParams.newBuilder()
                            .setProductList(queryProducts)
                            .build();
                    billingClient.queryProductDetailsAsync(queryDetailsParams, (innerBillingResult, productDetailsResult) -> {
                        log("initProducts response: " + innerBillingResult.getResponseCode());
                        boolean isOK = innerBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                        // Details returned are stored even when the response code is not OK; the
                        // callback still gets isOK so callers can tell.
                        for (ProductDetails productDetails : productDetailsResult.getProductDetailsList()) {
                            productDetailsMap.put(productDetails.getProductId(), productDetails);
                        }

                        callback.call(isOK, "main. code: " + innerBillingResult.getResponseCode() + ".  " + innerBillingResult.getDebugMessage());
                    });
                }
            } else {
                callback.call(false, error);
            }
        });
    }

    private static JSONObject enableNativeLog(JSONObject args) {
        nativeLogEnabled = true;
        return new JSONObject();
    }

    /**
     * Completes the async native call with an empty JSON object.
     */
    private static void resolveEmpty(NativeBridge.NativeFunctionCallback callback, boolean isSuccess, String error) {
        callback.call(new JSONObject());
    }

    /**
     * Uses the given "productId" directly as the key into unhandledTransactions and
     * productDetailsMap, so it only matches ids stored in that form. Price fields are added only
     * when details are cached; micros are sent as a string.
     */
    private static JSONObject getProductData(JSONObject args) {
        JSONObject product = new JSONObject();
        try {
            String shortProductId = args.getString("productId");

            product.put("id", shortProductId);
            product.put("pending", unhandledTransactions.containsKey(shortProductId));

            if (productDetailsMap.containsKey(shortProductId)) {
                ProductDetails productDetails = productDetailsMap.get(shortProductId);

                ProductDetails.OneTimePurchaseOfferDetails details = productDetails.getOneTimePurchaseOfferDetails();

                product.put("price", details.getFormattedPrice());
                product.put("currencyCode", details.getPriceCurrencyCode());
                product.put("priceAmountMicros", Long.toString(details.getPriceAmountMicros()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return product;
    }

    /**
     * Ready means at least one ProductDetails has been loaded, not that every requested id was
     * found.
     */
    private static JSONObject isProductsReady(JSONObject args) {
        JSONObject result = new JSONObject();

        boolean isProductsReady = !productDetailsMap.isEmpty();

        try {
            result.put("isProductsReady", isProductsReady);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Replaces the product list and prefix from native arguments and then loads details; if an
     * argument is missing, the exception is printed and the callback is not called.
     */
    private static void setupProducts(JSONObject args, NativeBridge.NativeFunctionCallback callback) {
        productIds.clear();

        try {
            skuPrefix = args.getString("skuPrefix");
            JSONArray jsonArray = args.getJSONArray("productIds");

            for (int i = 0; i < jsonArray.length(); i++) {
                productIds.add(jsonArray.getString(i));
            }
            initProducts((result, error) -> {
                resolveEmpty(callback, result, error);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the native callback as the current purchase and starts the billing flow;
     * queryPurchasesOnResume is set to false so the resume after the billing screen does not
     * re-query.
     */
    private static void startBuy(JSONObject product, NativeBridge.NativeFunctionCallback callback) {
        try {
            String productId = product.getString("productId");
            log("Buy product: " + productId);
            if (setCurrentPurchase(productId, purchaseData -> {
                sendPurchaseUpdate(callback, purchaseData);
            })) {
                queryPurchasesOnResume = false;
                buyCurrentPurchase();
            }
        } catch (Exception e) {
            e.printStackTrace();
            handlePurchaseCallbackError("PurchasesService.buy exception:" + e.getMessage());
        }
    }

    /**
     * Takes over tracking when nothing is tracked or the same callback is passed again; otherwise
     * the new callback immediately gets a Failed "Another purchase already handling" result.
     * Returns true whenever a product id is held as current afterwards.
     */
    private static boolean setCurrentPurchase(String productId, PurchaseCallback purchaseCallback) {
        if (currentPurchaseCallback == purchaseCallback || currentPurchaseCallback == null || currentPurchaseProductId == null) {
            currentPurchaseCallback = purchaseCallback;
            currentPurchaseProductId = productId;
        } else {
            PurchaseResultData data = new PurchaseResultData();
            data.productId = productId;
            data.state = PurchaseResultDataState.FAILED;
            data.errorMessage = "Another purchase already handling";
            purchaseCallback.call(data);
        }
        return currentPurchaseProductId != null;
    }

    private static void sendPurchaseUpdate(NativeBridge.NativeFunctionCallback callback, PurchaseResultData data) {
        callback.call(getJsonPurchaseResult(data));
    }

    /**
     * Loads product details first if they are missing, then re-enters itself once they are cached;
     * launching needs ProductDetails for the billing flow parameters.
     */
    private static void buyCurrentPurchase() {
        if (!hasProductInfo(currentPurchaseProductId)) {
            log("Init products on buy. Can't find sku details: " + currentPurchaseProductId);
            // If the product is still missing after loading, e.g. an id unknown to Play, the
            // purchase fails with an error instead of recursing again.
            initProducts((result, error) -> {
                boolean hasProductInfo = hasProductInfo(currentPurchaseProductId);
                if (result && hasProductInfo) {
                    buyCurrentPurchase();
                } else if (result) {
                    handlePurchaseCallbackError("Can't find sku details after init products. " + error);
                } else {
                    handlePurchaseCallbackError("Can't init products: " + error);
                }
            });
            return;
        }

        // The launch result only says whether the billing screen opened; the purchase outcome
        // arrives later in onPurchasesUpdated through the client listener.
        connect((result, error) -> {
            if (result) {
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                ProductDetails productDetails = productDetailsMap.get(currentPurchaseProductId);

                if (productDetails != null) {
                    builder.setProductDetailsParamsList(
                            Collections.singletonList(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails)
                                            .build()
                            )
                    );
                }

                try {
                    // the activity class provides the current activity through a static getContext()
                    Method getContext = activityClass.getMethod("getContext");
                    // getContext is invoked with a null target, so it must be a public static
                    // method on the activity class captured in init.
                    Activity activity = (Activity) getContext.invoke(null);
                    BillingResult billingResult = billingClient.launchBillingFlow(activity, builder.build());
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        handlePurchaseCallbackError("BillingClient.launchBillingFlow: ResponseCode: " + billingResult.getResponseCode());
                    }
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    e.printStackTrace();
                    handlePurchaseCallbackError("BillingClient.launchBillingFlow. exception" + e.getMessage());
                }
            } else {
                handlePurchaseCallbackError("Can't connect to billing.");
            }
        });
    }

    /**
     * Returns unhandled transactions keyed by short product id, so two full ids with the same
     * short form keep only the last order id.
     */
    private static JSONObject getUnhandledTransactions(JSONObject args) {
        JSONObject result = new JSONObject();

        try {
            HashMap<String, String> shortTransactions = new HashMap<>();
            for (String productId : unhandledTransactions.keySet()) {
                String transactionId = unhandledTransactions.get(productId);
                String shortProductId = getShortProductId(productId);
                shortTransactions.put(shortProductId, transactionId);
            }
            result.put("transactions", JsonHelper.toJSON(shortTransactions));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Dispatches a native event for each purchase recorded as unhandled.
     */
    public static void logUnhandledTransaction(String shortProductId, String transactionId) {
        JSONObject json = new JSONObject();
        try {
            json.put("productId", shortProductId);
            json.put("transactionId", transactionId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        NativeBridge.dispatchEvent("PurchasesService.logUnhandledTransaction", json);
    }

    /**
     * Missing "purchaseToken" or "productId" arguments are only printed, and the callback is not
     * called.
     */
    private static void startConsumePurchase(JSONObject args, NativeBridge.NativeFunctionCallback callback) {
        try {
            String purchaseToken = args.getString("purchaseToken");
            String productId = args.getString("productId");
            consumePurchase(productId, purchaseToken, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects first because consumption needs a ready client; the connect result is passed on to
     * consumePurchaseAsync.
     */
    private static void consumePurchase(String productId, String purchaseToken, NativeBridge.NativeFunctionCallback callback) {
        connect((connectSuccess, connectError) -> consumePurchaseAsync(purchaseToken, productId, callback, connectSuccess, connectError));
    }

    private static void consumePurchaseAsync(String purchaseToken, String productId, NativeBridge.NativeFunctionCallback callback, boolean connectSuccess, String connectError) {
        if (connectSuccess) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();
            ConsumeResponseListener consumeResponse = (billingResult, outToken) -> {
                try {
                    JSONObject json = new JSONObject();

                    // ITEM_NOT_OWNED counts as success, so consuming a token that is no longer
                    // owned still clears the product's unhandled entry.
                    boolean isSuccess = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ||
                            billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
                    json.put("success", isSuccess);

                    if (isSuccess) {
                        // The product id given by the caller must match the full id used as key in
                        // unhandledTransactions for the entry to be removed.
                        if (unhandledTransactions.containsKey(productId)) {
                            log("Remove unhandled transaction: " + productId);
                            unhandledTransactions.remove(productId);
                        }
                    } else {
                        json.put("error", "consume failed: " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
                    }

                    callback.call(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
            billingClient.consumeAsync(consumeParams, consumeResponse);
        } else {
            // Connection failures are still answered with success false and an error string, so
            // the native caller always gets a reply.
            try {
                JSONObject json = new JSONObject();
                json.put("success", false);
                json.put("error", "connection to service failed on consume");

                callback.call(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes the given product current with a callback, then queries purchases; onPurchasesUpdated
     * matches the product against the query result and delivers its Completed, Deferred or Failed
     * state.
     */
    private static void processUnhandledTransaction(JSONObject args, NativeBridge.NativeFunctionCallback callback) {
        try {
            String productId = args.getString("productId");

            if (setCurrentPurchase(productId, purchaseData -> {
                callback.call(getJsonPurchaseResult(purchaseData));
            })) {
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();
                billingClient.queryPurchasesAsync(queryPurchasesParams, purchasesResponseListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Native wrapper around getShortProductId that reads "fullProductId" and returns the short id
     * as "productId".
     */
    private static JSONObject extractShortProductId(JSONObject args) {
        JSONObject result = new JSONObject();
        try {
            String fullProductId = args.getString("fullProductId");
            String shortProductId = getShortProductId(fullProductId);
            result.put("productId", shortProductId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Strips skuPrefix from the front of the id, e.g. prefix "com.game." turns "com.game.gems"
     * into "gems". If the prefix is unset or empty, or the id does not start with it, the id is
     * returned unchanged and the case is logged.
     */
    public static String getShortProductId(String productId) {
        String shortProductId = "";
        if (skuPrefix == null || skuPrefix.isEmpty()) {
            log("getShortProductId empty skuPrefix: " + productId);
            shortProductId = productId;
        } else if (!productId.startsWith(skuPrefix)) {
            log("getShortProductId productId doesn't contain skuPrefix: " + productId);
            shortProductId = productId;
        } else {
            shortProductId = productId.substring(skuPrefix.length());
        }

        return shortProductId;
    }
}
