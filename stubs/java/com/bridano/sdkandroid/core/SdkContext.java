/*
 * Stand-in for the BridaNo SDK's context handle (com.bridano.sdkandroid.core): the one instance the
 * screens hand to EventTracker.
 */
package com.bridano.sdkandroid.core;

public final class SdkContext {
    private static final SdkContext INSTANCE = new SdkContext();

    public static SdkContext getInstance() {
        return INSTANCE;
    }
}
