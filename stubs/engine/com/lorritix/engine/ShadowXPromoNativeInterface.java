/* Part of the engine stand-in: the native methods of XPromoNativeInterface. */
package com.lorritix.engine;

import com.lorritix.xpromo.XPromoNativeInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(XPromoNativeInterface.class)
public class ShadowXPromoNativeInterface {
    @Implementation
    protected static void nativeOnStoreClosed() {
        Engine.record("XPromoNativeInterface.nativeOnStoreClosed");
    }
}
