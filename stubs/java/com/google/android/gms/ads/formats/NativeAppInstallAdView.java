/* Stand-in for the Google Mobile Ads SDK's app-install ad view (com.google.android.gms.ads.formats). */
package com.google.android.gms.ads.formats;

import android.content.Context;

public class NativeAppInstallAdView extends NativeAdView {
    public NativeAppInstallAdView(Context context) {
        super(context, "app-install");
    }
}
