/*
 * Stand-in for Google Play's in-app billing service interface (com.android.vending.billing, the AIDL
 * of billing API v3): only the members the game calls, with their names as called (a = isBillingSupported).
 * The service behind it is the billing stand-in InAppBillingService, bound in the same process.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    /** isBillingSupported: 0 when the API version and type are supported. */
    int a(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind a binder received in onServiceConnected (null for another kind of binder). */
        public static IInAppBillingService asInterface(IBinder binder) {
            // A binder from another process gives null here, since this stub only casts the local
            // interface; the generated AIDL Stub wraps such a binder in a proxy.
            return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
