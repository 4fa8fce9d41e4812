/* Part of the engine stand-in: the native method of the tracker's ActivityLifecycleHandler. */
package com.lorritix.engine;

import com.lorritix.supertracker.ActivityLifecycleHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ActivityLifecycleHandler.class)
public class ShadowActivityLifecycleHandler {
    @Implementation
    protected static void activityLifecycleEvent(String event) {
        Engine.record("ActivityLifecycleHandler.activityLifecycleEvent", event);
    }
}
