/*
 * Stand-in for the BridaNo SDK's event tracker (com.bridano.sdkandroid.core): each tracking event and
 * click is logged (android.util.Log, tag "BridaNo") with the campaign's tracking URL, not sent.
 */
package com.bridano.sdkandroid.core;

import android.util.Log;

public class EventTracker {
    public static void track(SdkContext sdk, Campaign campaign, Campaign.TrackingEvent event, String extra, AppSettings settings, String source) {
        String url = campaign != null ? campaign.getTracking(event) : null;
        Log.i("BridaNo", "track " + event + (extra != null ? " " + extra : "") + " from " + source + (url != null ? " -> " + url : ""));
    }

    public static void trackClick(SdkContext sdk, Campaign campaign, Campaign.ClickType type, String extra, AppSettings settings, String source) {
        Log.i("BridaNo", "click " + type + (extra != null ? " " + extra : "") + " from " + source + " on " + campaign);
    }
}
