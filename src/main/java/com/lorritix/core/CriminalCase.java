/*
 * Hosts the game as a cocos2d-x activity. It loads the native library, configures the GL surface,
 * and passes lifecycle events on to helper objects that subclasses register through initHelpers
 * and addHelper. Most events reach helpers and native code through runnables queued on the GL
 * thread. Helpers and native code are paused and resumed on window focus changes rather than in
 * onPause and onResume. Launch intents are checked for a Facebook deep link and for extras written
 * by LocalNotificationEmitter, and the latter are handed to native code.
 */
package com.lorritix.core;

import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.lorritix.facebook.FacebookHelper;
import com.lorritix.helpers.AppRaterHelper;
import com.lorritix.helpers.BaseHelper;
import com.lorritix.helpers.FileUtilsHelper;
import com.lorritix.helpers.OsUtilsHelper;
import com.lorritix.notification.LocalNotificationEmitter;
import com.lorritix.notification.LocalNotificationNativeInterface;
import com.lorritix.supertracker.SupertrackerSDK;
import com.lorritix.utils.Console;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class CriminalCase extends Cocos2dxActivity {
    /**
     * Stays null until the first addHelper call; every loop over it in this class relies on
     * initHelpers having added at least one helper.
     */
    protected ArrayList<BaseHelper> helpers;

    static {
        // Runs when the class is initialized, before any native method declared below can be
        // called.
        System.loadLibrary("criminalcase");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Console.debug("ApplicationLifecycle", "onCreate");
        super.onCreate(savedInstanceState);

        // fix volume control
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // hand the application class loader to the native side
        setMainClassLoader(getClassLoader());

        // Has to run before the loop below, because only helpers registered here receive onCreate.
        initHelpers();
        OsUtilsHelper.setActivity(this);
        
        for (BaseHelper helper : helpers) {
            helper.onCreate(savedInstanceState);
        }

        FileUtilsHelper.setActivity(this);
        AppRaterHelper.setActivity(this);
        OsUtilsHelper.fetchScreenSizeInInches();
        // Copies bundled files into the app's private files directory, e.g. the CA bundle ends up
        // at getFilesDir() + "/ca-bundle.pem".
        FileUtilsHelper.copyFileToSD("data/app/cert/ca-bundle.pem", getFilesDir() + "/ca-bundle.pem");
        FileUtilsHelper.copyFileToSD("data/content/logo.png", getFilesDir() + "/data/content/logo.png");

        // init Crashlytics & NDK
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());

        // init SuperTracker
        SupertrackerSDK.initialize(this);

        // this enables facebook deeplinking
        handleIntent(getIntent());
        // this handles launches from local notifications
        handleNotificationIntent(getIntent());
    }

    /**
     * Builds the GL surface in immersive fullscreen and asks Android to keep the EGL context while
     * paused. The config requests RGB565 color, no alpha, a 16-bit depth buffer and an 8-bit
     * stencil buffer.
     */
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        setViewToImmersiveFullscreen(glSurfaceView);

        glSurfaceView.setPreserveEGLContextOnPause(true);

        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }
    
    private void handleIntent(Intent intent) {
        if (intent != null) {
            FacebookHelper.getInstance().setLaunchUrl(this, intent);
        }
    }
    
    /**
     * Only intents whose extras hold a notification type are forwarded. A missing group defaults
     * to "report", and a missing fire timestamp reads as 0 because getLong returns 0 for an absent
     * key. Title, content and id may arrive as null.
     */
    private void handleNotificationIntent(Intent intent) {
        // if an intent has a notification type, it comes from a LocalNotification
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String notificationType = extras.getString(LocalNotificationEmitter.NOTIFICATION_TYPE);
            
            if (notificationType != null) {
                String notificationTitle = extras.getString(LocalNotificationEmitter.NOTIFICATION_TITLE);
                String notificationContent = extras.getString(LocalNotificationEmitter.NOTIFICATION_CONTENT);
                String notificationGroup = extras.getString(LocalNotificationEmitter.NOTIFICATION_GROUP);
                if (notificationGroup == null)
                    notificationGroup = "report";
                Long fireTimestamp = extras.getLong(LocalNotificationEmitter.NOTIFICATION_FIRE_TS);
                String notificationId = extras.getString(LocalNotificationEmitter.NOTIFICATION_ID);
                LocalNotificationNativeInterface.nativeAppStartedFromNotification(notificationType, notificationGroup, notificationId, notificationTitle, notificationContent, fireTimestamp);

            }
        }
    }

    /**
     * Runs when a new launch intent reaches the already running activity, so links and
     * notification taps go through the same handlers as at first launch. getIntent() still returns
     * the old intent, since setIntent is not called.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent); // for deeplinking
        handleNotificationIntent(intent); // for local notification
    }
    
    /**
     * The versionCode of the running app, or 0 when the package info cannot be read.
     */
    public static int getAppVersionCode() {
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
        } catch (NameNotFoundException e) {
            Console.log("CriminalCase", e.getMessage(), Console.Level.ERROR);
            return 0;
        }
    }

    // subclasses register their helpers here; called from onCreate()
    protected void initHelpers() {

    }

    /**
     * Appends the helper and gives it this activity; helpers are notified in the order they were
     * added, and a helper added twice gets every event twice.
     */
    public void addHelper(BaseHelper helper) {
        if (helpers == null) {
            helpers = new ArrayList<BaseHelper>();
        }

        helpers.add(helper);
        helper.setActivity(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Runs directly on the UI thread, unlike the lifecycle events forwarded on the GL thread,
        // and every helper sees every result.
        for (BaseHelper helper : helpers) {
            helper.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        Console.debug("ApplicationLifecycle", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        Console.debug("ApplicationLifecycle", "onResume");
        super.onResume();
    }

    /**
     * Pausing on focus loss rather than in onPause means anything covering the window also pauses
     * the game. Losing focus while finishing skips the pause, and immersive fullscreen is
     * reapplied on each regain of focus.
     */
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        if (hasFocus) {
            Console.debug("ApplicationLifecycle", "onWindowFocusChanged : true");
            resumeHelpers();

            setViewToImmersiveFullscreen(mGLSurfaceView);
        } else {
            if (!isFinishing()) {
                Console.debug("ApplicationLifecycle", "onWindowFocusChanged : false");
                pauseHelpers();
            }
        }
    }

    /**
     * Mirrors pauseHelpers: on resume the helpers go first and native code last, while on pause
     * native code goes first and helpers after.
     */
    protected void resumeHelpers() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                for (BaseHelper helper : helpers) {
                    helper.onResume();
                }

                nativeResume();
            }
        });
    }

    protected void pauseHelpers() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativePause();

                for (BaseHelper helper : helpers) {
                    helper.onPause();
                }
            }
        });
    }

    @Override
    public void onPause() {
        Console.debug("ApplicationLifecycle", "onPause");
        super.onPause();
    }

    /**
     * The helpers' onStart runs later on the GL thread, not before this method returns.
     */
    @Override
    public void onStart() {
        Console.debug("ApplicationLifecycle", "onStart");
        super.onStart();

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                for (BaseHelper helper : helpers) {
                    helper.onStart();
                }
            }
        });
    }

    /**
     * Native code stops before the helpers, the same order as pausing.
     */
    @Override
    public void onStop() {
        Console.debug("ApplicationLifecycle", "onStop");
        super.onStop();

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeStop();

                for (BaseHelper helper : helpers) {
                    helper.onStop();
                }
            }
        });
    }

    /**
     * The GL-thread work is only queued, so super.onLowMemory can return before native code and
     * helpers have reacted.
     */
    @Override
    public void onLowMemory() {
        Console.debug("ApplicationLifecycle", "onLowMemory");

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeLowMemory();

                for (BaseHelper helper : helpers) {
                    helper.onLowMemory();
                }
            }
        });

        super.onLowMemory();
    }
    
    /**
     * The teardown is only queued, so super.onDestroy returns before the helpers and native code
     * are destroyed; on the GL thread, the helpers go first and native code last.
     */
    @Override
    public void onDestroy() {
        Console.debug("ApplicationLifecycle", "onDestroy");

        // tear down helpers and native side only when the activity is really finishing
        if (isFinishing()) {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    for (BaseHelper helper : helpers) {
                        helper.onDestroy();
                    }

                    nativeDestroy();
                }
            });
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * The default back handling always follows, whatever the helpers do.
     */
    @Override
    public void onBackPressed() {
        for (BaseHelper helper : helpers) {
            helper.onBackPressed();
        }

        super.onBackPressed();
    }

    /**
     * Called once, from onCreate on the UI thread.
     */
    private static native void setMainClassLoader(ClassLoader mainClassLoader);
    /**
     * This and the following lifecycle calls are made in this class only from runnables queued on
     * the GL thread.
     */
    public static native void nativeResume();
    public static native void nativePause();
    public static native void nativeStop();
    public static native void nativeLowMemory();
    public static native void nativeDestroy();
}
