/*
 * Stand-in for the device's Google Play services (the package com.google.android.gms), of which
 * only the advertising-id service is played: bound through its START action, it answers the
 * IAdvertisingIdService transaction with this device's advertising id, made at install.
 */
package com.lorritix.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

public final class PlayServicesDevice {
    private static final String PACKAGE = "com.google.android.gms";
    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final int GET_ID = 1;

    private PlayServicesDevice() {
    }

    /** Installs Play services with its advertising-id service, which answers a new advertising id. */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo gms = new PackageInfo();
        gms.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(gms);
        ComponentName component = new ComponentName(PACKAGE, PACKAGE + ".ads.identifier.service.AdvertisingIdService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(ACTION));
        // Each install() binds a new random UUID, while a real device keeps its advertising id
        // until the user resets it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ACTION).setPackage(PACKAGE), component,
                new AdvertisingIdService(UUID.randomUUID().toString()));
    }

    private static final class AdvertisingIdService extends Binder {
        private final String advertisingId;

        AdvertisingIdService(String advertisingId) {
            this.advertisingId = advertisingId;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only getId (code 1) is answered; the real service's isLimitAdTrackingEnabled (code
            // 2) falls to Binder.onTransact here, which returns false.
            if (code != GET_ID) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            reply.writeNoException();
            reply.writeString(advertisingId);
            return true;
        }
    }
}
