/*
 * Stand-in for the cocos2d-x engine's activity (org.cocos2dx.lib): only the members the game's Java
 * layer calls. The engine itself (renderer, GL thread, native library) is not rebuilt; its GL
 * thread is a plain handler thread here, and under the engine stand-in the engine's own queue.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext;
    private static Handler sGLHandler;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private FrameLayout mFrameLayout;
    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        mFrameLayout = new FrameLayout(this);
        mGLSurfaceView = onCreateView();
        mFrameLayout.addView(mGLSurfaceView);
        setContentView(mFrameLayout);
    }

    public abstract Cocos2dxGLSurfaceView onCreateView();

    /** Queues the runnable on the GL thread, where the engine runs. */
    public void runOnGLThread(Runnable runnable) {
        synchronized (Cocos2dxActivity.class) {
            if (sGLHandler == null) {
                // The thread starts on the first call, is shared by every activity and is never
                // quit, unlike the engine, which queues the runnable on the GL surface view's
                // render thread.
                HandlerThread glThread = new HandlerThread("GLThread");
                glThread.start();
                sGLHandler = new Handler(glThread.getLooper());
            }
        }
        sGLHandler.post(runnable);
    }

    /** The UI thread's handler. */
    public Handler getHandler() {
        return mHandler;
    }

    /** The root layout the GL view and any overlays sit in. */
    public FrameLayout getFrameLayout() {
        return mFrameLayout;
    }

    public void setViewToImmersiveFullscreen(View view) {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
