/* Stand-in for the Google Mobile Ads SDK's content ad view (com.google.android.gms.ads.formats). */
package com.google.android.gms.ads.formats;

import android.content.Context;

public class NativeContentAdView extends NativeAdView {
    public NativeContentAdView(Context context) {
        super(context, "content");
    }
}
