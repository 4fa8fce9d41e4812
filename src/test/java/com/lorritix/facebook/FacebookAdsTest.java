/*
 * Checks the Facebook native-ad interface using the helpers from GoogleNativeAdTest. Loading
 * reports the ad's fields. createAdView builds a RelativeLayout overlay holding a clickable area
 * and an AdChoicesView. Add, remove, clear and clearNativeAd decide whether that overlay exists
 * and is attached. Each createAdView builds a new layout that replaces the old one.
 */
package com.lorritix.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.AdChoicesView;
import com.lorritix.ads.nativeads.GoogleNativeAdTest;
import com.lorritix.engine.Engine;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookAdsTest {
    private static final String LOADED = "FacebookAdsNativeInterface.nativeOnNativeAdLoaded(";

    @Before
    public void start() {
        Engine.launch();
        Engine.takeCalls();
    }

    /** Loads an ad for the placement and returns the arguments the engine got. */
    private static String[] load(String placement) {
        Engine.onEngine(() -> FacebookAdsNativeInterface.loadNativeAd(placement));
        // Expects exactly one load report and returns its arguments, split on comma-space.
        return GoogleNativeAdTest.loaded(LOADED);
    }

    private static void create(String adId, boolean add) {
        // The layout goes at 10,20 sized 300.4 by 200.6 and the clickable area at 5,6 sized 100 by
        // 50. The remaining four numbers place the AdChoicesView, which the first test finds at
        // 280,0.
        Engine.onEngine(() -> FacebookAdsNativeInterface.createAdView(adId, 10, 20, 300.4f, 200.6f, add,
                5, 6, 100, 50, 280, 0, 20, 20));
    }

    @Test
    public void loadReportsTheAdAndCreateAdViewOverlaysItReplacingThePreviousView() {
        String[] ad = load("fb_native");
        // Index 6 carries the placement and 7 the ad id that createAdView takes; the six fields
        // before them are all filled.
        assertEquals(List.of("fb_native", "1"), List.of(ad[6], ad[7]));
        for (int i = 0; i < 6; i++) {
            assertNotEquals("", ad[i]);
        }

        create(ad[7], true);
        List<View> views = GoogleNativeAdTest.overlays();
        assertEquals(1, views.size());
        RelativeLayout first = (RelativeLayout) views.get(0);
        // Sizes are rounded: 300.4 becomes 300 and 200.6 becomes 201.
        assertEquals(List.of(10f, 20f, 300, 201), List.of(first.getX(), first.getY(),
                first.getLayoutParams().width, first.getLayoutParams().height));
        View area = first.getChildAt(0);
        AdChoicesView choices = (AdChoicesView) first.getChildAt(1);
        assertEquals(List.of(5f, 6f, 100, 50), List.of(area.getX(), area.getY(),
                area.getLayoutParams().width, area.getLayoutParams().height));
        // The choices view sits at 280,0 with alpha 0, so it is laid out but not visible.
        assertEquals(List.of(280f, 0f, 0f), List.of(choices.getX(), choices.getY(), choices.getAlpha()));
        // Only the clickable area counts taps as ad clicks.
        assertTrue(area.hasOnClickListeners());
        assertFalse(first.hasOnClickListeners());

        // Creating again for the same ad still builds a new layout instead of reusing the old one.
        create(ad[7], true);
        views = GoogleNativeAdTest.overlays();
        assertEquals(1, views.size());
        assertNotSame(first, views.get(0));
    }

    @Test
    public void viewsAttachDetachAndForgetAndAClearedAdBuildsNothing() {
        String adId = load("fb_native")[7];

        // With add false, the layout is built but not attached.
        create(adId, false);
        assertEquals(List.of(), GoogleNativeAdTest.overlays());
        Engine.onEngine(() -> FacebookAdsNativeInterface.addAdView());
        View view = GoogleNativeAdTest.overlays().get(0);
        Engine.onEngine(() -> FacebookAdsNativeInterface.removeAdView());
        assertEquals(List.of(), GoogleNativeAdTest.overlays());
        Engine.onEngine(() -> FacebookAdsNativeInterface.addAdView());
        // Removing only detached the layout, so adding brings back the same object.
        assertSame(view, GoogleNativeAdTest.overlays().get(0));
        assertFalse(view.hasOnClickListeners()); // only the ad area counts taps as clicks
        assertTrue(((ViewGroup) view).getChildAt(0).hasOnClickListeners());
        Engine.onEngine(() -> FacebookAdsNativeInterface.clearAdView());
        // After clearAdView there is no view left to add.
        Engine.onEngine(() -> FacebookAdsNativeInterface.addAdView());
        assertEquals(List.of(), GoogleNativeAdTest.overlays());

        // A cleared ad id and an id that was never loaded both build nothing.
        Engine.onEngine(() -> FacebookAdsNativeInterface.clearNativeAd(adId));
        create(adId, true);
        create("99", true);
        assertEquals(List.of(), GoogleNativeAdTest.overlays());
    }
}
