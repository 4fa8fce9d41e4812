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
import android.content.Context;
import android.content.Intent;

import com.bridano.sdkandroid.PlayerActivity;
import com.lorritix.engine.Engine;

import java.io.File;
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
        JSONObject campaign = new JSONObject("{campaignId:c1,campaignCode:C1,placementCode:P1,videoUrl:spot_720p.mp4,"
                + "duration:20,guaranteedDuration:10,skipDelay:5,controlsDelay:3,autoLanding:true,reward:coins,"
                + "delaySeconds:3,clickUrl:'bridano://shop/[CAMPAIGNCODE]',ctaText:Play,linkMode:0}");
        for (int i = 0; i < fields.length; i += 2) {
            campaign.put((String) fields[i], fields[i + 1]);
        }
        File server = Files.createTempDirectory("bridano").toFile();
        Files.write(new File(server, "spot_720p.mp4").toPath(), new byte[] {0});
        Files.writeString(new File(server, "campaigns.json").toPath(), "{settings:{appKey:app,userId:u1,"
                + "internalSchemes:[bridano],strings:{android_player_button_continue:Continue}},campaigns:[" + campaign + "]}");
        System.setProperty("bridano.campaigns", new File(server, "campaigns.json").getPath());
        Engine.set("placement.bridano_1", "P1");
        Engine.launch();
        init("bridano");
        File video = new File(Engine.activity().getDir("vc_videos", Context.MODE_PRIVATE), "spot_720p.mp4");
        int ms = campaign.getInt("duration") * 1000;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /** The game plays the BridaNo ad; the device opens its screen, which takes the game's focus. */
    public static Activity open() {
        assertTrue(BridaNoAdHelper.getInstance().playAd("bridano_1")); // TEMP
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(PlayerActivity.class, player).setup().get();
        focus(false);
        return screen;
    }

    /** The SDK's tracking events so far, e.g. "AdVideoProgressXX 12". */
    public static List<String> tracked() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BridaNo")) {
            if (item.msg.startsWith("track ")) {
                events.add(item.msg.substring(6, item.msg.indexOf(" from ")));
            }
        }
        return events;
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
        Engine.advance(20500);
        assertTrue(tracked().contains("AdVideoComplete"));
        Engine.advance(3000);
        screen.findViewById(com.bridano.sdkandroid.R.id.vc__landing_top).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(List.of(), sent());
        focus(true);
        assertEquals(List.of(REWARD, NEXT), sent());
    }

    @Test
    public void aVideoClosedBeforeItsGuaranteedPartOnlyMovesOnAndNoCampaignPlaysNothing() throws Exception {
        serve();
        sent();
        Activity screen = open();
        Engine.advance(6000);
        screen.findViewById(com.bridano.sdkandroid.R.id.vc__player_top_imageview).performClick();
        assertTrue(tracked().contains("AdUserCancel"));
        focus(true);
        assertEquals(List.of(NEXT), sent());

        Engine.set("placement.bridano_1", "P2");
        assertFalse(play("bridano", "bridano_1"));
    }
}
