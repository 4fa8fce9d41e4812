/*
 * Part of the engine stand-in: the engine runs what the Java layer queues for the GL thread on its
 * own GL queue.
 */
package com.lorritix.engine;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Cocos2dxActivity.class)
public class ShadowCocos2dxActivity extends ShadowActivity {
    @Implementation
    public void runOnGLThread(Runnable runnable) {
        Engine.runOnGLThread(runnable);
    }
}
