/*
 * Reads the advertising ID either from secure settings or by binding to the Google Play
 * advertising ID service and making one raw binder call. On the binding path, fetchAdvertisingId
 * binds with an AdvertisingIdServiceConnection and blocks in takeBinder until the system delivers
 * the binder. It then wraps the binder in AdvertisingIdServiceProxy, performs one transaction and
 * unbinds in finally. The connection callback is delivered on the main thread. That is why the
 * main-thread check comes first: waiting there would block the very callback being waited for.
 */
package com.lorritix.supertracker;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Gets a device's advertising ID, from the system settings on Amazon devices and from the
 * Google Play advertising ID service otherwise. Must be called from a background thread.
 */
public final class AdvertisingIdFetcher
{

    public static String fetchAdvertisingId( Context context ) throws Exception
    {
        String advertisingId;
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            throw new IllegalStateException( "Cannot be called from the main thread" );
        }
        else if (Build.MANUFACTURER.equals( "Amazon" ))
        {
            ContentResolver cr = context.getContentResolver();
            // limit_ad_tracking defaults to 2 when unset, so only an explicit 0 lets the ID be
            // read. Any other value, or an ID equal to the placeholder compared below, gives the
            // empty string.
            if (Settings.Secure.getInt( cr, "limit_ad_tracking", 2 ) == 0)
            {
                advertisingId = Settings.Secure.getString( cr, "advertising_id" );
                if (!advertisingId.equals( "00000000-0000-0000-0000-000000000000" ))
                {
                    return advertisingId;
                }
            }
            return "";
        }
        else
        {
            try
            {
                // Ensure Google Play Application is installed.
                context.getPackageManager().getPackageInfo( "com.android.vending", 0 );
            }
            catch (Exception e)
            {
                // A missing Play Store package shows up as the NameNotFoundException from
                // getPackageInfo, rethrown unchanged.
                throw e;
            }

            AdvertisingIdServiceConnection connection = new AdvertisingIdServiceConnection();
            Intent intent = new Intent( "com.google.android.gms.ads.identifier.service.START" );
            intent.setPackage( "com.google.android.gms" );
            // false means nothing was bound, so no connection callback would ever arrive and
            // takeBinder would wait forever.
            if (!context.bindService( intent, connection, Context.BIND_AUTO_CREATE ))
            {
                throw new IOException( "Google Play connection failed" );
            }
            try
            {
                // Any exception here, including InterruptedException from takeBinder, still passes
                // through finally, so every successful bind is undone.
                AdvertisingIdServiceProxy idProxy = new AdvertisingIdServiceProxy( connection.takeBinder() );
                return idProxy.getAdvertisingIdFromService();
            }
            catch (Exception e)
            {
                throw e;
            }
            finally
            {
                context.unbindService( connection );
            }
        }
    }

    // Hands the bound service's binder over to the waiting thread
    private static final class AdvertisingIdServiceConnection implements ServiceConnection
    {

        /**
         * A second take would wait for a binder that was already consumed, so it is refused.
         */
        boolean alreadyTaken = false;

        /**
         * Capacity 1: the connection callback puts the binder in and the fetching thread takes it
         * out.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>( 1 );

        @Override
        public void onServiceConnected( ComponentName name, IBinder service )
        {
            try
            {
                // If the put is interrupted the binder is dropped, and takeBinder keeps waiting.
                binderQueue.put( service );
            }
            catch (InterruptedException e)
            {
                // ignored
            }
        }

        @Override
        public void onServiceDisconnected( ComponentName name )
        {
            // do nothing
        }

        public IBinder takeBinder() throws InterruptedException
        {
            if (alreadyTaken)
            {
                throw new IllegalStateException();
            }
            alreadyTaken = true;
            return binderQueue.take();
        }
    }

    // Provide binder interface to access the GooglePlay AdvertisingIdService.
    private static final class AdvertisingIdServiceProxy implements IInterface
    {

        private IBinder binder;

        public AdvertisingIdServiceProxy( IBinder binder )
        {
            this.binder = binder;
        }

        public IBinder asBinder()
        {
            return binder;
        }

        public String getAdvertisingIdFromService() throws Exception
        {
            String id;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try
            {
                // The interface token must match the remote service's descriptor, or the service
                // rejects the transaction.
                data.writeInterfaceToken( "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService" );
                binder.transact( IBinder.FIRST_CALL_TRANSACTION, data, reply, 0 );
                // Rethrows any exception the service reported before the ID string is read.
                reply.readException();
                id = reply.readString();
            }
            finally
            {
                // Both parcels come from a shared pool and are returned to it even when the
                // transaction throws.
                reply.recycle();
                data.recycle();
            }
            return id;
        }
    }
}
