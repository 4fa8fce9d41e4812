/*
 * Stand-in for the device's Google Play Store app (the package com.android.vending): install() puts it
 * on the Robolectric device with its in-app billing service, so that binding the action
 * "com.android.vending.billing.InAppBillingService.BIND" on that package delivers the billing
 * stand-in's binder (com.android.vending.billing.InAppBillingService). The store's catalog is its
 * setting: addProduct(productId, title, price, currency), e.g. `PlayStoreDevice.addProduct gem_1 Gems 0.99 USD`.
 */
package com.lorritix.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.android.vending.billing.InAppBillingService;

import org.robolectric.RuntimeEnvironment;

public final class PlayStoreDevice {
    private static final String PACKAGE = "com.android.vending";
    private static final String ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static InAppBillingService store;

    private PlayStoreDevice() {
    }

    /** Installs the Play Store, with a new billing service: an empty catalog and an account that owns nothing. */
    public static void install() {
        Engine.begin();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo vending = new PackageInfo();
        vending.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(vending);
        ComponentName component = new ComponentName(PACKAGE, InAppBillingService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(ACTION));
        store = new InAppBillingService(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ACTION).setPackage(PACKAGE), component, store);
        // as on a device: unbinding does not report the service disconnected (only its death does)
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /** Puts a product on sale in the store: price is a decimal amount ("0.99"), currency an ISO 4217 code. */
    public static void addProduct(String productId, String title, String price, String currency) {
        store.addProduct(productId, title, price, currency);
    }
}
