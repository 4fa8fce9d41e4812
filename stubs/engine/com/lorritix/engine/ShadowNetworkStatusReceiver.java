/* Part of the engine stand-in: the native method of the tracker's NetworkStatusReceiver. */
package com.lorritix.engine;

import com.lorritix.supertracker.NetworkStatusReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

@Implements(NetworkStatusReceiver.class)
public class ShadowNetworkStatusReceiver extends ShadowBroadcastReceiver {
    @Implementation
    protected static void networkStatusChanged(long deviceId, boolean connected) {
        Engine.record("NetworkStatusReceiver.networkStatusChanged", deviceId, connected);
    }
}
