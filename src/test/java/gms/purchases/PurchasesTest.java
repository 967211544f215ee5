/*
 * Exercises the PurchasesService bridge calls end to end under Robolectric: loading product
 * details, buying, listing and consuming unhandled transactions, and the optional log events. Each
 * test starts from launchWithProducts, which registers two product ids under a shared prefix. It
 * then makes synchronous calls, whose replies wrap data in "result", or asynchronous calls
 * answered later as "callback N" lines. The outcome of a buy is chosen up front by pay, which
 * writes a static BillingClient field by reflection. The @After method writes 0 back, so every
 * test starts unpaid whatever order JUnit runs them in.
 */
package gms.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ralvilor.mahjong.GameHost;

import gms.nativeBridge.NativeBridge;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    /**
     * Full product ids sent to initProducts; short ids are these with PREFIX removed, so HINTS
     * becomes hints_5.
     */
    private static final String PREFIX = "com.ralvilor.mahjong.";
    private static final String HINTS = PREFIX + "hints_5";
    private static final String NO_ADS = PREFIX + "no_ads";

    /** The billing stand-in's test-only switch: 0 unpaid, else the state of the purchases it makes. */
    private static void pay(int purchaseState) throws Exception {
        // The field is static, so setInt is given a null target and no BillingClient instance is
        // needed.
        Field paid = BillingClient.class.getDeclaredField("paidPurchaseState");
        paid.setAccessible(true);
        paid.setInt(null, purchaseState);
    }

    @After
    public void unpaid() throws Exception {
        // Runs after every test, since the static field would otherwise carry a paid state into
        // the next one.
        pay(0);
    }

    private static GameHost launchWithProducts() {
        GameHost host = GameHost.launch();
        // Sends skuPrefix plus both full ids; the empty-object answer on callback 1 confirms
        // initialization before any test step runs.
        host.callAsync("PurchasesService.initProducts",
                "{\"skuPrefix\":\"" + PREFIX + "\",\"productIds\":[\"" + HINTS + "\",\"" + NO_ADS + "\"]}", 1);
        assertEquals("{}", host.callback(1));
        return host;
    }

    private static JSONObject result(String reply) throws Exception {
        return new JSONObject(reply).getJSONObject("result");
    }

    private static int count(GameHost host, String text) {
        // Counts only PurchasesService.log event lines that contain text; the tests that count
        // call activateLog first.
        int n = 0;
        for (String line : host.received()) {
            if (line.startsWith("event PurchasesService.log ") && line.contains(text)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void productsLoadAndBuyingAnswersCanceledUnpaid() throws Exception {
        GameHost host = launchWithProducts();
        // Right after launchWithProducts the details are loaded, so readiness is already true.
        assertTrue(result(host.call("PurchasesService.isProductsReady", "{}")).getBoolean("isProductsReady"));

        JSONObject product = result(host.call("PurchasesService.getProductData", "{\"productId\":\"" + NO_ADS + "\"}"));
        assertEquals("$3.99", product.getString("price"));
        assertEquals("USD", product.getString("currencyCode"));
        // Micros are the price times one million as a string: $3.99 gives 3990000.
        assertEquals("3990000", product.getString("priceAmountMicros"));
        assertFalse(product.getBoolean("pending"));

        // buy answers at once with an empty object; the outcome arrives later as callback 2,
        // Canceled because pay left the state at 0.
        assertEquals("{}", host.callAsync("PurchasesService.buy", "{\"productId\":\"" + NO_ADS + "\"}", 2));
        assertEquals("{\"state\":\"Canceled\",\"productId\":\"" + NO_ADS + "\"}", host.callback(2));
    }

    @Test
    public void secondBuyFailsAndProductsWithoutDetailsAreFetchedFirst() throws Exception {
        GameHost host = launchWithProducts();
        host.call("PurchasesService.activateLog", "{}");

        // A second buy before the first is answered fails at once; the first still ends.
        NativeBridge.callAsync("PurchasesService.buy", "{\"productId\":\"" + HINTS + "\"}", 3);
        NativeBridge.callAsync("PurchasesService.buy", "{\"productId\":\"" + NO_ADS + "\"}", 4);
        host.settle();
        assertEquals("{\"state\":\"Failed\",\"productId\":\"" + NO_ADS
                + "\",\"errorMessage\":\"Another purchase already handling\"}", host.callback(4));
        assertEquals("{\"state\":\"Canceled\",\"productId\":\"" + HINTS + "\"}", host.callback(3));

        // A product the store does not know fails after the details are fetched again.
        host.callAsync("PurchasesService.buy", "{\"productId\":\"" + PREFIX + "gold_1000\"}", 5);
        JSONObject unknown = new JSONObject(host.callback(5));
        assertEquals("Failed", unknown.getString("state"));
        // The message text is compared exactly, trailing spaces included.
        assertEquals("Can't find sku details after init products. main. code: 0.  ", unknown.getString("errorMessage"));

        // Details that are missing are fetched before the purchase flow starts.
        PurchasesService.getProductDetailsMap().clear();
        assertFalse(result(host.call("PurchasesService.isProductsReady", "{}")).getBoolean("isProductsReady"));
        host.callAsync("PurchasesService.buy", "{\"productId\":\"" + HINTS + "\"}", 6);
        // Exactly one such log line shows the details were fetched once for this buy.
        assertEquals(1, count(host, "Init products on buy. Can't find sku details: " + HINTS));
        assertEquals("{\"state\":\"Canceled\",\"productId\":\"" + HINTS + "\"}", host.callback(6));
        // The fetch done on buy also restores readiness for later calls.
        assertTrue(result(host.call("PurchasesService.isProductsReady", "{}")).getBoolean("isProductsReady"));
    }

    @Test
    public void shortIdsStripThePrefixAndTheLogBecomesEvents() throws Exception {
        GameHost host = launchWithProducts();
        // NO_ADS starts with PREFIX, so only the tail no_ads is returned.
        assertEquals("{\"result\":{\"productId\":\"no_ads\"}}",
                host.call("PurchasesService.getShortProductId", "{\"fullProductId\":\"" + NO_ADS + "\"}"));

        // activateLog answers an empty result, and PurchasesService.log events are sent for the
        // calls after it.
        assertEquals("{\"result\":{}}", host.call("PurchasesService.activateLog", "{}"));
        // An id without the prefix comes back unchanged, and the mismatch is reported as a log
        // event.
        assertEquals("{\"result\":{\"productId\":\"other.no_ads\"}}",
                host.call("PurchasesService.getShortProductId", "{\"fullProductId\":\"other.no_ads\"}"));
        assertEquals("{\"logString\":\"getShortProductId productId doesn't contain skuPrefix: other.no_ads\"}",
                host.event("PurchasesService.log"));
    }

    @Test
    public void paidPurchasesCompleteAreFoundOnResumeAndConsumed() throws Exception {
        // Purchases made from here on come back PURCHASED, so buys answer Completed.
        pay(Purchase.PurchaseState.PURCHASED);
        GameHost host = launchWithProducts();
        host.call("PurchasesService.activateLog", "{}");
        // Before any buy the unhandled list is empty.
        assertEquals("{\"result\":{\"transactions\":{}}}", host.call("PurchasesService.getUnhandledTransactions", "{}"));

        host.callAsync("PurchasesService.buy", "{\"productId\":\"" + HINTS + "\"}", 7);
        JSONObject bought = new JSONObject(host.callback(7));
        assertEquals("Completed", bought.getString("state"));
        // Here the price is a number, 0.99 for HINTS, unlike the formatted string price that
        // getProductData answers.
        assertEquals(0.99, bought.getDouble("price"), 0.0);
        assertEquals("USD", bought.getString("currencyCode"));
        String token = bought.getString("token");
        String orderId = bought.getString("transactionId");
        // originalJson holds the raw purchase, whose purchaseToken must equal the token field.
        assertEquals(token, new JSONObject(bought.getString("originalJson")).getString("purchaseToken"));

        // The resume right after a buy does not query; the next one does and finds the purchase.
        host.controller.pause().resume();
        // settle lets the work started by resume finish before the log lines are counted.
        host.settle();
        assertEquals(0, count(host, "onResume: queryPurchasesAsync"));
        assertNull(host.event("PurchasesService.logUnhandledTransaction"));
        // The second pause and resume does query, and the purchase, not yet consumed, comes back
        // as unhandled.
        host.controller.pause().resume();
        host.settle();
        assertEquals(1, count(host, "onResume: queryPurchasesAsync"));
        // The event carries the short id and the order id from the buy.
        assertEquals("{\"productId\":\"hints_5\",\"transactionId\":\"" + orderId + "\"}",
                host.event("PurchasesService.logUnhandledTransaction"));
        assertEquals("{\"result\":{\"transactions\":{\"hints_5\":\"" + orderId + "\"}}}",
                host.call("PurchasesService.getUnhandledTransactions", "{}"));

        // processUnhandledTransaction answers like a completed buy and carries the same token.
        host.callAsync("PurchasesService.processUnhandledTransaction", "{\"productId\":\"" + HINTS + "\"}", 8);
        JSONObject owned = new JSONObject(host.callback(8));
        assertEquals("Completed", owned.getString("state"));
        assertEquals(token, owned.getString("token"));

        // Consuming with the buy's token succeeds and removes the entry from the unhandled list.
        host.callAsync("PurchasesService.consumePurchase",
                "{\"productId\":\"" + HINTS + "\",\"purchaseToken\":\"" + token + "\"}", 9);
        assertEquals("{\"success\":true}", host.callback(9));
        assertEquals("{\"result\":{\"transactions\":{}}}", host.call("PurchasesService.getUnhandledTransactions", "{}"));
        // Consumed, it can be bought again.
        host.callAsync("PurchasesService.buy", "{\"productId\":\"" + HINTS + "\"}", 10);
        assertEquals("Completed", new JSONObject(host.callback(10)).getString("state"));
    }

    @Test
    public void pendingPurchasesAreDeferredAndStayUnhandled() throws Exception {
        // Purchases now come back PENDING, which the service reports as Deferred.
        pay(Purchase.PurchaseState.PENDING);
        GameHost host = launchWithProducts();
        host.callAsync("PurchasesService.buy", "{\"productId\":\"" + NO_ADS + "\"}", 11);
        assertEquals("{\"state\":\"Deferred\",\"productId\":\"" + NO_ADS + "\"}", host.callback(11));
        // The pending entry is logged and listed with transactionId no-order-id rather than a real
        // order id.
        assertEquals("{\"productId\":\"no_ads\",\"transactionId\":\"no-order-id\"}",
                host.event("PurchasesService.logUnhandledTransaction"));
        assertEquals("{\"result\":{\"transactions\":{\"no_ads\":\"no-order-id\"}}}",
                host.call("PurchasesService.getUnhandledTransactions", "{}"));
        // getProductData marks the product pending while that transaction is unhandled.
        assertTrue(result(host.call("PurchasesService.getProductData", "{\"productId\":\"" + NO_ADS + "\"}"))
                .getBoolean("pending"));

        // A consume of a token the store does not hold counts as done, as the code says.
        host.callAsync("PurchasesService.consumePurchase",
                "{\"productId\":\"" + NO_ADS + "\",\"purchaseToken\":\"unknown-token\"}", 12);
        assertEquals("{\"success\":true}", host.callback(12));
        // The unhandled entry for NO_ADS is dropped even though the consumed token was not the one
        // the store holds.
        assertEquals("{\"result\":{\"transactions\":{}}}", host.call("PurchasesService.getUnhandledTransactions", "{}"));
    }
}
