/* Part of the engine stand-in: the native methods of SupertrackerSDK. */
package com.lorritix.engine;

import com.lorritix.supertracker.SupertrackerSDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SupertrackerSDK.class)
public class ShadowSupertrackerSDK {
    @Implementation
    protected static void setMainClassLoader(ClassLoader loader) {
        Engine.record("SupertrackerSDK.setMainClassLoader", loader.getClass().getSimpleName());
    }

    @Implementation
    protected static void delayedStart(String advertisingId) {
        Engine.record("SupertrackerSDK.delayedStart", advertisingId);
    }
}
