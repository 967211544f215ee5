/*
 * Stand-in for the Facebook SDK's app events logger (shrunk name n): events go to the logger
 * implementation in its field a, which keeps and logs them.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;

public class n {
    private static final String EVENT_NAME_PURCHASED = "fb_mobile_purchase";

    public final o a;

    public n(Context context) {
        a = new o();
    }

    /** logPurchase: the amount is summed under _valueToSum, the currency goes with it. */
    public void a(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle params = parameters == null ? new Bundle() : new Bundle(parameters);
        params.putDouble(AppEventsConstants.EVENT_PARAM_VALUE_TO_SUM, purchaseAmount.doubleValue());
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
        a.d(params, EVENT_NAME_PURCHASED);
    }
}
