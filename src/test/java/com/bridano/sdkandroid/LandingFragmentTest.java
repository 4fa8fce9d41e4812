/*
 * Tests LandingFragment's header text and its clicks. title() mounts the fragment for one campaign
 * JSON, with or without AppSettings, and returns the header text. The click test serves a campaign
 * through BridaNoAdHelperTest.serve, opens the player screen, lets the video end, and checks the
 * intents started, the click events logged and the point at which Back closes the screen.
 */
package com.bridano.sdkandroid;

import static com.lorritix.ads.BridaNoAdHelperTest.back;
import static com.lorritix.ads.BridaNoAdHelperTest.logged;
import static com.lorritix.ads.BridaNoAdHelperTest.open;
import static com.lorritix.ads.BridaNoAdHelperTest.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.bridano.sdkandroid.core.AppSettings;
import com.bridano.sdkandroid.core.Campaign;

import com.lorritix.engine.Engine;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LandingFragmentTest {
    @After
    public void stopServing() {
        // serve() sets this property to the campaigns file; clearing it after each test keeps one
        // test's campaign from being served in the next.
        System.clearProperty("bridano.campaigns");
    }

    /**
     * Hosts the fragment in a plain Activity so that only the fragment's own views are present;
     * commitNow creates the view before it is searched.
     */
    private static String title(String campaign, boolean withSettings) throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The settings define the two placeholder tokens and one header string for each of the
        // ITEM, ACCESS and GIFT target types; with null settings the fragment knows neither.
        AppSettings settings = withSettings ? new AppSettings(new JSONObject("{itemPlaceholder:'[ITEM]',playerPlaceholder:'[PLAYER]',"
                + "strings:{android_landing_label_header_item:'Reward for',android_landing_label_header_access:Unlocked,"
                + "android_landing_label_header_unknown:Thanks}}")) : null;
        screen.getFragmentManager().beginTransaction().add(android.R.id.content,
                LandingFragment.newInstance(new Campaign(new JSONObject(campaign), "v.mp4"), settings)).commitNow();
        return ((TextView) screen.findViewById(R.id.vc__landing_top_textview)).getText().toString();
    }

    @Test
    public void theTitleIsTheHeaderTemplateWithItsKnownPlaceholdersElseTheTargetTypesText() throws Exception {
        // Template plus settings: both tokens are replaced, [PLAYER] by playerName Ann and [ITEM]
        // by itemName Sword.
        assertEquals("Ann won Sword", title("{headerTemplate:'[PLAYER] won [ITEM]',playerName:Ann,itemName:Sword,targetType:ITEM}", true));
        // itemName is missing, so [ITEM] stays as written; only tokens that have a value are
        // replaced.
        assertEquals("Ann won [ITEM]", title("{headerTemplate:'[PLAYER] won [ITEM]',playerName:Ann}", true));
        // Without settings no token is known, so the template comes back unchanged even though
        // both names are given.
        assertEquals("[PLAYER] won [ITEM]", title("{headerTemplate:'[PLAYER] won [ITEM]',playerName:Ann,itemName:Sword}", false));
        // With no template, the ITEM header string is followed by the player and item names,
        // joined by spaces.
        assertEquals("Reward for Ann Sword", title("{playerName:Ann,itemName:Sword,targetType:ITEM}", true));
        assertEquals("Unlocked", title("{targetType:ACCESS}", true));
        assertEquals("Thanks", title("{targetType:GIFT}", true));
        // With neither template nor settings, the fragment falls back to its own built-in text.
        assertEquals("Thank you for watching!", title("{targetType:ITEM}", false));
    }

    @Test
    public void aClickOpensTheTemplatedClickUrlInTheBrowserOrTheWebViewAndBackWaitsForTheCloseImage() throws Exception {
        // duration 2 makes the video end within the 2500 ms advanced below, so the landing is
        // showing; thumbnailUrl makes serve write a PNG for the thumbnail view.
        serve("duration", 2, "guaranteedDuration", 1, "thumbnailUrl", "thumb.png",
                "thumbnailClickUrl", "https://example.com/[CAMPAIGNCODE]?o=[CURRENTORIENTATION]&p=[CURRENTPAGE]");
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        // Registers an activity that handles https views, so the thumbnail's ACTION_VIEW intent
        // resolves and gets started.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        Activity screen = open();
        Engine.advance(2500);
        // The landing has been up for about 0.5 s, short of the default delaySeconds of 3, so Back
        // is refused.
        assertFalse(back(screen));

        screen.findViewById(R.id.vc__thumbnail).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // [CAMPAIGNCODE], [CURRENTORIENTATION] and [CURRENTPAGE] are filled with C1, Portrait and
        // Landing.
        assertEquals("https://example.com/C1?o=Portrait&p=Landing", opened.getDataString());
        screen.findViewById(R.id.vc__landing_link).performClick();
        opened = shadowOf(screen).getNextStartedActivity();
        // clickUrl uses the bridano scheme, which serve lists in internalSchemes, and it opens in
        // WebViewActivity instead of an outside app.
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("bridano://shop/C1", opened.getStringExtra("urlWebview"));
        assertEquals(List.of("AdLandingClickThruThumbnail", "AdLandingClickThruLink"), logged("click"));

        // 3000 ms more takes the landing past its 3 s delay, so Back now closes the screen and
        // logs AdUserBackToGame after the two clicks.
        Engine.advance(3000);
        assertTrue(back(screen));
        assertEquals(List.of("AdLandingClickThruThumbnail", "AdLandingClickThruLink", "AdUserBackToGame"), logged("click"));
    }
}
