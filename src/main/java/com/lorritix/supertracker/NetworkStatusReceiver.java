/*
 * Turns each connectivity broadcast it receives into one native networkStatusChanged call that
 * carries the stored device id and a connected flag read from the intent.
 */
package com.lorritix.supertracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Reports each connectivity change to the native tracker, tagged with the device id the tracker
 * gave when it installed the listener.
 */
public class NetworkStatusReceiver extends BroadcastReceiver
{
    /**
     * Set once in the constructor and sent unchanged with every report.
     */
    private final long _deviceId;

    public NetworkStatusReceiver( long deviceId )
    {
        _deviceId = deviceId;
    }

    private native static void networkStatusChanged( long deviceId, boolean connected );

    @Override
    public void onReceive( Context context, Intent intent )
    {
        // CONNECTIVITY_ACTION carries EXTRA_NO_CONNECTIVITY only when every network is gone.
        boolean connected = !intent.getBooleanExtra( ConnectivityManager.EXTRA_NO_CONNECTIVITY, false );
        // A broadcast without EXTRA_NO_CONNECTIVITY uses the default false, so it counts as
        // connected.
        networkStatusChanged( _deviceId, connected );
    }
}
