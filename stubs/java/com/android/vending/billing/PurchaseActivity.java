/*
 * Stand-in for the Google Play Store's purchase screen, which the billing stand-in's buy intent opens for
 * result. Its user does not pay: it answers RESULT_CANCELED, unless a test armed the store to pay, when it
 * records the purchase and answers RESULT_OK with the purchase data and its signature, as Play does.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        InAppBillingService.Purchase purchase = InAppBillingService.current.buy(request.getStringExtra("packageName"),
                request.getStringExtra("productId"), request.getStringExtra("developerPayload"));
        if (purchase == null) {
            Log.i("PurchaseActivity", "purchase of " + request.getStringExtra("productId") + " cancelled");
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", InAppBillingService.USER_CANCELED));
        } else {
            setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", InAppBillingService.OK)
                    .putExtra("INAPP_PURCHASE_DATA", purchase.data).putExtra("INAPP_DATA_SIGNATURE", purchase.signature));
        }
        // The result is set and the activity finishes inside onCreate, so no screen is ever shown;
        // Play's purchase screen waits for the user.
        finish();
    }
}
