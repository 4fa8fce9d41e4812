/* Part of the engine stand-in: the native methods of AdNativeInterface. */
package com.lorritix.engine;

import com.lorritix.ads.AdNativeInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdNativeInterface.class)
public class ShadowAdNativeInterface {
    @Implementation
    protected static String nativeGetTagForVideoPlacementId(String strPlacementId, String strNetworkTag) {
        Engine.record("AdNativeInterface.nativeGetTagForVideoPlacementId", strPlacementId, strNetworkTag);
        return Engine.get("tag." + strNetworkTag + "." + strPlacementId, "");
    }

    @Implementation
    protected static String nativeGetPlacementIdForPlayerProfile(String strPlacementTag) {
        Engine.record("AdNativeInterface.nativeGetPlacementIdForPlayerProfile", strPlacementTag);
        return Engine.get("placement." + strPlacementTag, "");
    }

    @Implementation
    protected static void nativeSetNetworkAvailability(String strNetworkTag, boolean bAvailable) {
        Engine.record("AdNativeInterface.nativeSetNetworkAvailability", strNetworkTag, bAvailable);
    }

    @Implementation
    protected static void nativeRewardUser() {
        Engine.record("AdNativeInterface.nativeRewardUser");
    }

    @Implementation
    protected static void nativeNextAd() {
        Engine.record("AdNativeInterface.nativeNextAd");
    }
}
