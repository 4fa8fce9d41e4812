/*
 * Stand-in for Google Play services' AdvertisingIdClient (com.google.android.gms.ads.identifier):
 * it asks the device's Play services advertising-id service for the id, binding it and sending the
 * service's one transaction. A device without Play services gets GooglePlayServicesNotAvailableException,
 * a failed connection IOException.
 */
package com.google.android.gms.ads.identifier;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AdvertisingIdClient {
    private static final String PACKAGE = "com.google.android.gms";
    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final long CONNECT_TIMEOUT_SECONDS = 10;

    /**
     * Only the id is carried; the library's Info also reports isLimitAdTrackingEnabled.
     */
    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /** Blocks until the service answers, so it must not run on the main thread (which delivers the connection). */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("getAdvertisingIdInfo cannot be called on the main thread");
        }
        try {
            // Only the package's presence is checked, so GooglePlayServicesRepairableException is
            // never thrown here; the library also throws it when Play services is installed but
            // needs the user's help.
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new GooglePlayServicesNotAvailableException("Google Play services is not installed");
        }

        Connection connection = new Connection();
        Intent intent = new Intent(ACTION).setPackage(PACKAGE);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Could not bind the advertising id service");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            IBinder binder = connection.await();
            data.writeInterfaceToken(DESCRIPTOR);
            binder.transact(1, data, reply, 0);
            reply.readException();
            return new Info(reply.readString());
        } catch (RemoteException | InterruptedException e) {
            throw new IOException("Advertising id service failed", e);
        } finally {
            reply.recycle();
            data.recycle();
            context.unbindService(connection);
        }
    }

    private static final class Connection implements ServiceConnection {
        private final CountDownLatch connected = new CountDownLatch(1);
        private volatile IBinder binder;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = service;
            connected.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        IBinder await() throws IOException, InterruptedException {
            if (!connected.await(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS) || binder == null) {
                throw new IOException("No connection to the advertising id service");
            }
            return binder;
        }
    }
}
