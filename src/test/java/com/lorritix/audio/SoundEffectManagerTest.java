/*
 * Drives SoundEffectManager on the engine thread against Robolectric's MediaPlayer shadow,
 * recording every player it creates so the test can read states and volumes. Play returns a track
 * id: the first track of the asset is 10 and a second concurrent one 11, another sound starts at
 * 20, and after an unload the sound's next play gets 40, then 50 after unloadAll. Pause, resume,
 * stop and volume act on one id or on all tracks, and a finished track frees its id.
 */
package com.lorritix.audio;

import static com.lorritix.engine.Engine.onEngine;
import static org.junit.Assert.assertEquals;

import com.lorritix.engine.Engine;
import com.lorritix.game.CriminalCaseLauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class SoundEffectManagerTest {
    private static final String ASSET = "data/content/logo.png"; // any stored (uncompressed) asset opens as a sound
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
    private CriminalCaseLauncher game;
    private SoundEffectManager sounds;

    @Before
    public void start() {
        game = Engine.launch();
        // A fixed one-second length lets Engine.advance(1000) run non-looping tracks to their end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // the decoder: every sound lasts 1 s
        // Collects each player's shadow in creation order; last() reads the newest one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Built on the engine thread, like every call the tests make on it.
        sounds = onEngine(SoundEffectManager::new);
    }

    private ShadowMediaPlayer last() {
        return players.get(players.size() - 1);
    }

    @Test
    public void playsPausesResumesStopsAndUnloadsSounds() {
        // A file copied out at launch, played by path rather than as an asset.
        String file = new File(game.getFilesDir(), "ca-bundle.pem").getPath();
        // The manager starts at half volume.
        assertEquals(0.5f, onEngine(sounds::getVolume), 0f);
        // Preload returns 0 and starts no track.
        assertEquals(0, (int) onEngine(() -> sounds.preload(ASSET)));
        assertEquals(10, (int) onEngine(() -> sounds.play(ASSET, false)));
        ShadowMediaPlayer asset = last();
        assertEquals(20, (int) onEngine(() -> sounds.play(file, false)));
        ShadowMediaPlayer fromFile = last();
        // A path that does not exist returns -1 and starts no player.
        assertEquals(-1, (int) onEngine(() -> sounds.play("/sdcard/missing.ogg", false)));
        assertEquals(State.STARTED, asset.getState());
        assertEquals(State.STARTED, fromFile.getState());

        onEngine(() -> sounds.pause(10));
        assertEquals(State.PAUSED, asset.getState());
        onEngine(() -> sounds.resume(10));
        assertEquals(State.STARTED, asset.getState());
        onEngine(() -> sounds.stop(20));
        // Resuming a stopped track leaves it ended.
        onEngine(() -> sounds.resume(20));
        assertEquals(State.END, fromFile.getState());

        // A volume above 1 is clamped to 1 and applied to tracks already playing.
        onEngine(() -> sounds.setVolume(1.5f));
        assertEquals(1f, onEngine(sounds::getVolume), 0f);
        assertEquals(1f, asset.getLeftVolume(), 0f);
        onEngine(sounds::pauseAll);
        assertEquals(State.PAUSED, asset.getState());
        onEngine(sounds::resumeAll);
        assertEquals(State.STARTED, asset.getState());
        onEngine(sounds::stopAll);
        assertEquals(State.END, asset.getState());

        // After stopAll, the asset's first play gets id 10 again.
        assertEquals(10, (int) onEngine(() -> sounds.play(ASSET, false)));
        ShadowMediaPlayer first = last();
        assertEquals(11, (int) onEngine(() -> sounds.play(ASSET, false)));
        // Unloading ends every track of that sound.
        onEngine(() -> sounds.unload(ASSET));
        assertEquals(State.END, first.getState());
        assertEquals(State.END, last().getState());
        assertEquals(40, (int) onEngine(() -> sounds.play(ASSET, false)));
        onEngine(sounds::unloadAll);
        assertEquals(State.END, last().getState());
        assertEquals(50, (int) onEngine(() -> sounds.play(ASSET, false)));
    }

    @Test
    public void play3DPansByGainAndSpreadAndFinishedTracksFreeTheirIndex() {
        // Left volume is the last argument minus the one before it, and right is their sum, both
        // clamped to 0..1. Here 0.6-0.2 gives 0.4 and 0.6+0.2 gives 0.8; below, 0.5-0.8 and
        // 0.5+0.8 give 0 and 1.
        assertEquals(10, (int) onEngine(() -> sounds.play3D(ASSET, false, 0f, 0.2f, 0.6f)));
        ShadowMediaPlayer first = last();
        assertEquals(0.4f, first.getLeftVolume(), 1e-6f);
        assertEquals(0.8f, first.getRightVolume(), 1e-6f);
        assertEquals(11, (int) onEngine(() -> sounds.play3D(ASSET, false, 0f, 0.8f, 0.5f)));
        ShadowMediaPlayer second = last();
        assertEquals(0f, second.getLeftVolume(), 0f);
        assertEquals(1f, second.getRightVolume(), 0f);

        // the second keeps its id when the first stops, and the next play takes the first's
        onEngine(() -> sounds.stop(10));
        onEngine(() -> sounds.pause(11));
        assertEquals(State.PAUSED, second.getState());
        // Id 10 is free again after the stop, while the paused second track keeps 11.
        assertEquals(10, (int) onEngine(() -> sounds.play3D(ASSET, false, 0f, 0.2f, 0.6f)));
        onEngine(() -> sounds.resume(11));

        // One second of clock finishes every non-looping track, which frees 10 for the looping
        // play below.
        Engine.advance(1000);
        assertEquals(State.END, first.getState());
        assertEquals(State.END, second.getState());
        assertEquals(10, (int) onEngine(() -> sounds.play(ASSET, true)));
        // A looping track is still playing after three times its length.
        Engine.advance(3000);
        assertEquals(State.STARTED, last().getState());
    }
}
