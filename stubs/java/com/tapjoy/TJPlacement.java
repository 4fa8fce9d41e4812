/*
 * Stand-in for a Tapjoy placement (com.tapjoy): a request succeeds for a non-empty name, and its
 * content (the test ad, TestAd) is ready CONTENT_MS later on the main looper's clock; an empty name
 * fails the request. Showing: content shown, video start, video complete if watched to the end,
 * then content dismissed.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

import com.google.ads.mediation.TestAd;

public class TJPlacement {
    static final long CONTENT_MS = 1000;
    private final Context context;
    private final String name;
    private final TJPlacementListener listener;
    private boolean ready;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        this.context = context;
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void requestContent() {
        // There is no check that Tapjoy is connected; the SDK fails a request made before
        // Tapjoy.connect has succeeded.
        TestAd.post(() -> {
            Log.i("Tapjoy", "request " + name);
            if (name.isEmpty()) {
                listener.onRequestFailure(this, new TJError());
                return;
            }
            listener.onRequestSuccess(this);
            TestAd.postDelayed(() -> {
                ready = true;
                listener.onContentReady(this);
            }, CONTENT_MS);
        });
    }

    public boolean isContentReady() {
        return ready;
    }

    public void showContent() {
        ready = false;
        TestAd.post(() -> {
            listener.onContentShow(this);
            Tapjoy.videoListener.onVideoStart();
            TestAd.show(context, "Tapjoy " + name, completed -> {
                if (completed) {
                    Tapjoy.videoListener.onVideoComplete();
                }
                listener.onContentDismiss(this);
            });
        });
    }
}
