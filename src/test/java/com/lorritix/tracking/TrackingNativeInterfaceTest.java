/*
 * Checks TrackingNativeInterface by the log lines it writes under the AppsFlyer and
 * AppEventsLogger tags, which ShadowLog captures. trackAll calls init, launch, a named event and a
 * revenue in that order, and each call must match the expected list in sequence.
 */
package com.lorritix.tracking;

import static org.junit.Assert.assertEquals;

import com.lorritix.engine.Engine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TrackingNativeInterfaceTest {

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private static void trackAll() {
        Engine.onEngine(() -> {
            TrackingNativeInterface.appsFlyerInit();
            TrackingNativeInterface.appsFlyerTrackLaunch();
            TrackingNativeInterface.appsFlyerTrackEvent("level_up");
            // The revenue call logs the currency, then an event named Sale whose map holds
            // af_currency=USD and af_revenue=1.99.
            TrackingNativeInterface.appsFlyerTrackRevenue(1.99, "USD");
        });
    }

    @Test
    public void eventsReachAppsFlyerAndFacebook() {
        Engine.launch();
        trackAll();
        HashMap<String, String> parameters = new HashMap<String, String>(Map.of("level", "3"));
        Engine.onEngine(() -> TrackingNativeInterface.facebookTrackEvent("fb_mobile_level_achieved", parameters));

        String app = Engine.activity().getPackageName();
        assertEquals(List.of("init " + app + " devKey=YOUR_APPSFLYER_DEV_KEY", "android id: ", "imei: ", "launch " + app + " devKey=YOUR_APPSFLYER_DEV_KEY",
                "event level_up null", "currency: USD", "event Sale {af_currency=USD, af_revenue=1.99}"), logs("AppsFlyer"));
        assertEquals(List.of("activate " + app, "event fb_mobile_level_achieved {level=3} (" + app + ")"),
                logs("AppEventsLogger"));
    }

    @Test
    public void nothingIsTrackedBeforeTheHelperHasItsActivity() {
        // With no Engine.launch, the helper has no activity, so the calls log nothing.
        trackAll();

        assertEquals(List.of(), logs("AppsFlyer"));
    }
}
