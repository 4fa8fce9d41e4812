/*
 * Drives FullScreenPlayerActivity with Robolectric's ActivityController. One test checks that the
 * path in the urlOfcampaignToPlay extra reaches the VideoView with a media controller, and that
 * playback and position survive both a recreate and a stop followed by a restart. The other checks
 * that the activity finishes when no video is given.
 */
package com.bridano.sdkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FullScreenPlayerActivityTest {
    @Test
    public void itPlaysTheGivenVideoWithAMediaControllerAndKeepsItsPlaceAcrossRecreationAndAStop() {
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // video is expected to be playing as soon as it returns.
        ActivityController<FullScreenPlayerActivity> player = Robolectric.buildActivity(FullScreenPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FullScreenPlayerActivity.class)
                        .putExtra("urlOfcampaignToPlay", "/videos/spot_720p.mp4")).setup();
        VideoView video = player.get().findViewById(R.id.vc__fullscreen_player_video_view);
        assertEquals("/videos/spot_720p.mp4", shadowOf(video).getVideoPath());
        // Read by reflection from the field VideoView keeps its controller in; a non-null value
        // means the activity attached one.
        assertNotNull(ReflectionHelpers.getField(video, "mMediaController"));
        assertTrue(video.isPlaying());
        // 4000 ms is the position the activity must bring back after the recreate and after the
        // stop below.
        video.seekTo(4000);

        player.recreate();
        // recreate() makes a new activity instance, so the view is looked up again; the old
        // reference belongs to the destroyed instance.
        video = player.get().findViewById(R.id.vc__fullscreen_player_video_view);
        assertEquals(4000, video.getCurrentPosition());
        assertTrue(video.isPlaying());
        assertFalse(player.get().isFinishing());

        // Leaving and coming back: the surface's teardown releases the player, which forgets its place.
        player.pause().stop();
        // Moving the old view back to 0 while stopped plays the part of the released player, so
        // the 4000 checked below can only come from the activity restoring its own saved position.
        video.seekTo(0);
        player.restart().start().resume();
        assertEquals(4000, video.getCurrentPosition());
        assertTrue(video.isPlaying());
    }

    @Test
    public void withoutAVideoItFinishesAtOnce() {
        // Built without an intent extra, so there is no path to play and the activity is expected
        // to finish during setup.
        assertTrue(Robolectric.buildActivity(FullScreenPlayerActivity.class).setup().get().isFinishing());
    }
}
