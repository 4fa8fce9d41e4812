/*
 * Not an SDK class: the test ad that the rewarded-video stand-ins (ironSource, Tapjoy, Google ads,
 * Unity Ads, AppLovin, Facebook Audience Network, Vungle) share. It posts their callbacks to the
 * main looper and shows the ad's own screen: a dialog over the game that plays for PLAY_MS on the
 * main looper's clock and completes, unless the user closes it first (its Close button or Back),
 * which skips the video.
 */
package com.google.ads.mediation;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class TestAd {
    public static final long PLAY_MS = 3000;

    public interface Listener {
        void onEnd(boolean completed);
    }

    public static void post(Runnable task) {
        postDelayed(task, 0);
    }

    public static void postDelayed(Runnable task, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMs);
    }

    /** Call on the main looper. The listener hears once, when the screen goes. */
    public static void show(Context context, final String name, final Listener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("Test ad")
                .setMessage(name).setNegativeButton("Close", null).create();
        final boolean[] ended = {false};
        final Runnable complete = () -> {
            ended[0] = true;
            Log.i("TestAd", name + " completed");
            listener.onEnd(true);
            dialog.dismiss();
        };
        dialog.setOnDismissListener(d -> {
            main.removeCallbacks(complete);
            if (!ended[0]) {
                ended[0] = true;
                Log.i("TestAd", name + " closed early");
                listener.onEnd(false);
            }
        });
        dialog.show();
        Log.i("TestAd", name + " playing");
        main.postDelayed(complete, PLAY_MS);
    }
}
