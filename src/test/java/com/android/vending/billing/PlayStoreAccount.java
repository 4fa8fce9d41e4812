/*
 * Gives a test direct control of the billing service held in InAppBillingService.current. Each
 * method reads or changes fields of that one shared object, and the billing code under test then
 * sees those changes.
 */
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * A test's own hand on the billing stand-in installed by PlayStoreDevice.install(): it records purchases
 * and failures. Only tests reach it (the engine console calls static methods, and this has none).
 */
public final class PlayStoreAccount {
    /**
     * Read once, when the account is built, so the account must be created after install() has set
     * current, and it keeps that service even if current changes later.
     */
    private final InAppBillingService store = InAppBillingService.current;

    /** The account owns productId, bought earlier and not yet consumed; returns {purchase data, signature}. */
    public String[] owns(String productId, String developerPayload) {
        // The purchase is recorded under the running application's own package name, and its data
        // and signature come back in that order as a two-element array.
        InAppBillingService.Purchase purchase = store.record(RuntimeEnvironment.getApplication().getPackageName(), productId, developerPayload);
        return new String[] {purchase.data, purchase.signature};
    }

    /** The purchase screen pays for the next purchase instead of cancelling. */
    public void paysNextPurchase() {
        store.pays = true;
    }

    /** getPurchases (and consumePurchase) answer these response codes; 0 works. */
    public void fails(int getPurchasesCode, int consumeCode) {
        // Both codes stay on the service until they are set again; fails(0, 0) brings back normal
        // answers.
        store.purchasesFailure = getPurchasesCode;
        store.consumeFailure = consumeCode;
    }

    /** The products the account owns and has not consumed. */
    public List<String> owned() {
        List<String> products = new ArrayList<String>();
        // Goes over the values of the service's owned map, so products come in that map's
        // iteration order, one per entry.
        for (InAppBillingService.Purchase purchase : store.owned.values()) {
            products.add(purchase.productId);
        }
        return products;
    }
}
