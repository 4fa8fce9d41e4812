/*
 * Stand-in for the Facebook Audience Network SDK's AdChoices icon (com.facebook.ads): a small
 * "AdChoices" label for a native ad; a tap opens the ad's AdChoices page in a browser. Being put on
 * and taken off the screen with the ad's container is logged.
 */
package com.facebook.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdChoicesView extends FrameLayout {
    private static final String TAG = "FacebookAdChoicesView";
    private final NativeAd mNativeAd;

    public AdChoicesView(final Context context, final NativeAd nativeAd, boolean expandable) {
        super(context);
        mNativeAd = nativeAd;
        // A text label takes the place of the SDK's AdChoices icon, and a tap opens a page built
        // from the placement id rather than the ad's own AdChoices link.
        TextView label = new TextView(context);
        label.setText("AdChoices");
        addView(label);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri page = NativeAd.assetUrl(nativeAd.getPlacementId(), "adchoices");
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, page).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, "no browser for " + page);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        View ad = (View) getParent();
        Log.d(TAG, "native ad " + mNativeAd.getPlacementId() + " on screen at (" + ad.getX() + ", " + ad.getY()
                + "), " + ad.getLayoutParams().width + "x" + ad.getLayoutParams().height + ", AdChoices at ("
                + getX() + ", " + getY() + ")");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "native ad " + mNativeAd.getPlacementId() + " off screen");
    }
}
