/*
 * Tests BridaNoAdHelper end to end and supplies the helpers the BridaNo fragment tests share.
 * serve() writes a campaign and its files to a temporary folder, points a system property at them,
 * launches the engine and makes the media player know the video. open() plays the ad and builds
 * the screen from the started intent. logged() and back() read the SDK's log and press Back. The
 * tests cover reward after a full watch, cancel before the guaranteed part, and an unreadable
 * video.
 */
package com.lorritix.ads;

import static com.lorritix.ads.AdRun.NEXT;
import static com.lorritix.ads.AdRun.REWARD;
import static com.lorritix.ads.AdRun.available;
import static com.lorritix.ads.AdRun.focus;
import static com.lorritix.ads.AdRun.init;
import static com.lorritix.ads.AdRun.play;
import static com.lorritix.ads.AdRun.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.bridano.sdkandroid.PlayerActivity;
import com.lorritix.engine.Engine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BridaNoAdHelperTest {
    /**
     * Serves one campaign for the placement of bridano_1 from the stand-in ad server (a 20 s video, 10 s
     * guaranteed, close after 5 s, controls hidden after 3 s, auto landing, landing close after 3 s),
     * with the given fields changed, and launches the game.
     */
    public static void serve(Object... fields) throws Exception {
        // Keys and most values are unquoted, which org.json's lenient parser accepts; quoted
        // strings are the ones holding colons or brackets.
        JSONObject campaign = new JSONObject("{campaignId:c1,campaignCode:C1,placementCode:P1,videoUrl:spot_720p.mp4,"
                + "duration:20,guaranteedDuration:10,skipDelay:5,controlsDelay:3,autoLanding:true,reward:coins,"
                + "delaySeconds:3,clickUrl:'bridano://shop/[CAMPAIGNCODE]',ctaText:Play,linkMode:0}");
        // fields alternates name and value; an odd count throws ArrayIndexOutOfBoundsException,
        // and a name that is not a String throws ClassCastException.
        for (int i = 0; i < fields.length; i += 2) {
            campaign.put((String) fields[i], fields[i + 1]);
        }
        // A new temporary folder on every call, so no test reuses another's files.
        File server = Files.createTempDirectory("bridano").toFile();
        // A one-byte file: only its presence matters, since the player's duration comes from the
        // media info registered below.
        Files.write(new File(server, "spot_720p.mp4").toPath(), new byte[] {0});
        if (campaign.has("thumbnailUrl")) {
            try (OutputStream out = new FileOutputStream(new File(server, campaign.getString("thumbnailUrl")))) {
                // A 32 by 18 PNG, so the thumbnail file holds a real image.
                Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Files.writeString(new File(server, "campaigns.json").toPath(), "{settings:{appKey:app,userId:u1,"
                + "internalSchemes:[bridano],strings:{android_player_button_continue:Continue}},campaigns:[" + campaign + "]}");
        // The @After methods clear this property, so each test serves only its own file.
        System.setProperty("bridano.campaigns", new File(server, "campaigns.json").getPath());
        // Tag bridano_1 maps to placement P1, the campaign's placementCode; a different value
        // leaves the tag without a campaign.
        Engine.set("placement.bridano_1", "P1");
        Engine.launch();
        init("bridano");
        // the device's decoder knows the video by its descriptor
        DataSource.setFileDescriptorTransform((fd, offset) -> "served video");
        // The duration is given in milliseconds, so 20 becomes 20000; the 0 is the preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("served video"),
                new ShadowMediaPlayer.MediaInfo(campaign.getInt("duration") * 1000, 0));
    }

    /** The game plays the BridaNo ad; the device opens its screen, which takes the game's focus. */
    public static Activity open() {
        // play returns true only while a campaign is served for bridano_1.
        assertTrue(play("bridano", "bridano_1"));
        // Robolectric only records started activities, so the screen is built from the intent the
        // SDK sent.
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(PlayerActivity.class, player).setup().get();
        // Losing focus acts out the ad screen covering the game; engine calls then wait until
        // focus returns.
        focus(false);
        return screen;
    }

    /** What the SDK logged so far of a kind ("track" or "click"), e.g. "AdVideoProgressXX 12". */
    public static List<String> logged(String kind) {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BridaNo")) {
            if (item.msg.startsWith(kind + " ")) {
                // Keeps the text between the kind and " from "; a message without " from " makes
                // indexOf return -1 and substring throw.
                events.add(item.msg.substring(kind.length() + 1, item.msg.indexOf(" from ")));
            }
        }
        return events;
    }

    /** The device's Back key on the screen; true when the screen closed on it. */
    public static boolean back(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return screen.isFinishing();
    }

    @After
    public void stopServing() {
        System.clearProperty("bridano.campaigns");
    }

    @Test
    public void aVideoWatchedToItsLandingRewardsAndANextAdFollows() throws Exception {
        serve();
        assertEquals(List.of(available("bridano_1", true)), sent());

        Activity screen = open();
        // 20.5 s takes the 20 s video to its end, and autoLanding then shows the landing.
        Engine.advance(20500);
        assertTrue(logged("track").contains("AdVideoComplete"));
        // 3 s more passes the landing's delaySeconds, so a click on its top closes the screen.
        Engine.advance(3000);
        screen.findViewById(com.bridano.sdkandroid.R.id.vc__landing_top).performClick();
        assertTrue(screen.isFinishing());
        // The screen is finishing, but nothing reaches the engine until focus returns.
        assertEquals(List.of(), sent());
        focus(true);
        assertEquals(List.of(REWARD, NEXT), sent());
    }

    @Test
    public void aVideoClosedBeforeItsGuaranteedPartOnlyMovesOnAndNoCampaignPlaysNothing() throws Exception {
        serve();
        sent();
        Activity screen = open();
        // 6 s is past the 5 s skip delay but short of the 10 s guaranteed part, so closing now
        // cancels without a reward.
        Engine.advance(6000);
        screen.findViewById(com.bridano.sdkandroid.R.id.vc__player_top_imageview).performClick();
        assertTrue(logged("track").contains("AdUserCancel"));
        focus(true);
        assertEquals(List.of(NEXT), sent());

        // P2 has no served campaign, so play is refused for the same tag.
        Engine.set("placement.bridano_1", "P2");
        assertFalse(play("bridano", "bridano_1"));
    }

    @Test
    public void aVideoThePlayerCannotReadEndsInErrorWithoutRewardAndIsDropped() throws Exception {
        serve();
        // Opening the served video now throws, so the player cannot start.
        ShadowMediaPlayer.addException(DataSource.toDataSource("served video"), new IOException("unreadable"));
        sent();
        Activity screen = open();
        assertTrue(screen.isFinishing());
        assertTrue(logged("track").contains("AdError"));
        focus(true);
        assertEquals(List.of(NEXT), sent());
        // After the error the campaign is dropped, so play is refused although bridano_1 still
        // maps to P1.
        assertFalse(play("bridano", "bridano_1"));
    }
}
