/*
 * Checks the Google native-ad interface. loadNativeAd reports an ad's fields to the engine in one
 * call. createAdView builds the matching ad view from the id that call carried and lays it over
 * the game's GL surface. Add, remove, clear and clearNativeAd decide whether a view exists and is
 * attached. loaded and overlays are public so the Facebook ad test can reuse them.
 */
package com.lorritix.ads.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.lorritix.engine.Engine;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleNativeAdTest {
    private static final String LOADED = "GoogleNativeAdNativeInterface.nativeOnNativeAdLoaded(";

    @Before
    public void start() {
        Engine.launch();
        Engine.takeCalls();
    }

    /** Loads an ad for the unit and returns the arguments the engine got. */
    private static String[] load(String unit) {
        Engine.onEngine(() -> GoogleNativeAdNativeInterface.loadNativeAd(unit));
        return loaded(LOADED);
    }

    /** The arguments of the one engine call that starts with the prefix. */
    public static String[] loaded(String prefix) {
        List<String> calls = Engine.takeCalls();
        calls.removeIf(call -> !call.startsWith(prefix));
        // Fails unless exactly one call matched, so a load that reports twice, or not at all, is
        // caught here.
        assertEquals(1, calls.size());
        String call = calls.get(0);
        // Cuts off the prefix and the closing parenthesis and splits on comma-space. The -1 limit
        // keeps trailing empty fields: for the text "a, b, )" after the prefix, the result is [a,
        // b, ""] rather than [a, b].
        return call.substring(prefix.length(), call.length() - 1).split(", ", -1);
    }

    /** The views laid over the game in the activity's frame layout. */
    public static List<View> overlays() {
        ViewGroup frame = Engine.activity().getFrameLayout();
        List<View> views = new ArrayList<>();
        for (int i = 0; i < frame.getChildCount(); i++) {
            // The GL surface that draws the game is skipped, so an empty list means no ad view is
            // attached.
            if (!(frame.getChildAt(i) instanceof GLSurfaceView)) {
                views.add(frame.getChildAt(i));
            }
        }
        return views;
    }

    private static void create(String adId, boolean add) {
        // The ad view goes at 10,20 with size 120.5 by 99.4, and the button inside it at 5,6 with
        // size 40.6 by 30.2. The second test shows the sizes rounded to whole pixels.
        Engine.onEngine(() -> GoogleNativeAdNativeInterface.createAdView(adId, 10, 20, 120.5f, 99.4f, add, 5, 6, 40.6f, 30.2f));
    }

    @Test
    public void loadReportsAnAppInstallOrAContentAd() {
        // The stand-in serves an app-install ad for native_2 and a content ad for native_1.
        String[] install = load("native_2");
        String[] content = load("native_1");

        // Index 5 says whether the ad is app-install, 6 is the unit and 7 the ad id. Ids count up
        // from 1 in load order, so native_2, loaded first, gets 1.
        assertEquals(List.of("true", "native_2", "1", ""), List.of(install[5], install[6], install[7], install[8]));
        // The two kinds use opposite ends of the last two fields: a content ad fills 8 and leaves
        // 9 empty, while an app-install ad leaves 8 empty and has a positive number at 9.
        assertEquals(List.of("false", "native_1", "2", ""), List.of(content[5], content[6], content[7], content[9]));
        for (int i = 0; i < 5; i++) {
            assertNotEquals("", install[i]);
            assertNotEquals("", content[i]);
        }
        assertNotEquals("", content[8]);
        assertTrue(Double.parseDouble(install[9]) > 0);
    }

    @Test
    public void createAdViewOverlaysTheAdAndReplacesThePreviousView() {
        // Index 7 is the ad id that createAdView takes.
        String install = load("native_2")[7];
        String content = load("native_1")[7];

        create(install, true);
        List<View> views = overlays();
        assertEquals(1, views.size());
        NativeAppInstallAdView first = (NativeAppInstallAdView) views.get(0);
        // Sizes are rounded: 120.5 becomes 121 and 99.4 becomes 99, while the position keeps 10
        // and 20 as floats.
        assertEquals(List.of(10f, 20f, 121, 99), List.of(first.getX(), first.getY(),
                first.getLayoutParams().width, first.getLayoutParams().height));
        // The call-to-action button is the view's first child, with empty text and a transparent
        // background, sized 41 by 30 from 40.6 by 30.2.
        Button cta = (Button) first.getChildAt(0);
        assertEquals(List.of(5f, 6f, 41, 30, ""), List.of(cta.getX(), cta.getY(),
                cta.getLayoutParams().width, cta.getLayoutParams().height, cta.getText().toString()));
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) cta.getBackground()).getColor());

        // Creating for the second ad replaces the first view instead of stacking, and the view
        // type follows that ad's kind.
        create(content, true);
        views = overlays();
        assertEquals(1, views.size());
        assertTrue(views.get(0) instanceof NativeContentAdView);
    }

    @Test
    public void viewsAttachDetachAndForgetAndAClearedAdBuildsNothing() {
        String install = load("native_2")[7];

        // With add false, the view is built but not attached.
        create(install, false);
        assertEquals(List.of(), overlays());
        Engine.onEngine(() -> GoogleNativeAdNativeInterface.addAdView());
        View view = overlays().get(0);
        Engine.onEngine(() -> GoogleNativeAdNativeInterface.removeAdView());
        assertEquals(List.of(), overlays());
        Engine.onEngine(() -> GoogleNativeAdNativeInterface.addAdView());
        // Adding again attaches the same object, so remove only detaches the view.
        assertSame(view, overlays().get(0));
        // clearAdView forgets the view, so the following add has nothing to attach.
        Engine.onEngine(() -> GoogleNativeAdNativeInterface.clearAdView());
        Engine.onEngine(() -> GoogleNativeAdNativeInterface.addAdView());
        assertEquals(List.of(), overlays());

        // Once the ad is cleared, its id builds nothing, and an id that was never loaded builds
        // nothing either.
        Engine.onEngine(() -> GoogleNativeAdNativeInterface.clearNativeAd(install));
        create(install, true);
        create("99", true);
        assertEquals(List.of(), overlays());
    }
}
