/*
 * Keeps one SoundEffect per file name, created on first preload or play, and maps each track id
 * returned by play to the effect that produced it, so pause, resume and stop can forward by id.
 * The Handler made in init is handed to SoundEffect.init. The manager's volume is given to each
 * new effect and pushed in setVolume to effects that hold ids. The All methods walk the id map, so
 * effects that were only preloaded are skipped.
 */
package com.lorritix.audio;

import android.content.res.AssetFileDescriptor;
import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SoundEffectManager implements SoundEffectController {

    private Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();

    private HashMap<String, SoundEffect> soundsByName;
    private HashMap<Integer, SoundEffect> soundsByTrackId;
    private float volumeLeft;
    private float volumeRight;

    private Handler handler;

    public SoundEffectManager() {
        init();
    }

    protected void init() {
        // new Handler() binds to the looper of the thread running init, so the manager must be
        // built on a thread that has one.
        this.handler = new Handler();
        SoundEffect.init(handler);

        this.soundsByName = new HashMap<String, SoundEffect>();
        this.soundsByTrackId = new HashMap<Integer, SoundEffect>();

        this.volumeLeft = 0.5f;
        this.volumeRight = 0.5f;
    }

    protected SoundEffect createSound(String fileName) {
        SoundEffect sfx = new SoundEffect(this.volumeLeft, this.volumeRight);
        // A leading slash means a file system path; any other name is opened from the app assets.
        // If opening fails, the descriptor stays null, so the effect later makes no track and play
        // returns -1.
        if (fileName.startsWith("/")) {
            sfx.setFilePath(fileName);
        } else {
            AssetFileDescriptor assetDescriptor = null;
            try {
                assetDescriptor = activity.getAssets().openFd(fileName);
            } catch(IOException ex) {
                ex.printStackTrace();
            }
            sfx.setAssetDescriptor(assetDescriptor);
        }
        sfx.setName(fileName);
        return sfx;
    }

    @Override
    public int preload(String fileName) {
        SoundEffect sfx = this.soundsByName.get(fileName);
        if (sfx == null) {
            sfx = createSound(fileName);
            this.soundsByName.put(fileName, sfx);
        }
        // Returns 0 in both cases; no track is prepared here, only on each play.
        return 0;
    }

    @Override
    public void unload(String fileName) {
        SoundEffect sfx = this.soundsByName.remove(fileName);
        if (sfx != null) {
            // Ids are built for every slot, emptied ones included, as soundId followed by index;
            // for example, soundId 3 with three slots gives 30, 31 and 32.
            int[] trackIds = sfx.getTrackIds();
            for (int i = 0; i < trackIds.length; ++i) {
                this.soundsByTrackId.remove(trackIds[i]);
            }
            sfx.release();
        }
    }

    @Override
    public int play(String fileName, boolean isLooping) {
        SoundEffect sfx = this.soundsByName.get(fileName);
        if (sfx == null) {
            sfx = createSound(fileName);
            this.soundsByName.put(fileName, sfx);
        }

        int trackId = sfx.play(isLooping);
        // The id is stored even when it is -1, so that key maps to the latest effect whose play
        // made no track; that effect's pause, resume and stop ignore -1.
        this.soundsByTrackId.put(trackId, sfx);

        return trackId;
    }

    @Override
    public int play3D(String fileName, boolean isLooping, float azimuth, float spread, float gain) {
        SoundEffect sfx = this.soundsByName.get(fileName);
        if (sfx == null) {
            sfx = createSound(fileName);
            this.soundsByName.put(fileName, sfx);
        }

        int trackId = sfx.play3D(isLooping, azimuth, spread, gain);
        this.soundsByTrackId.put(trackId, sfx);

        return trackId;
    }

    @Override
    public void resume(int trackId) {
        SoundEffect sfx = this.soundsByTrackId.get(trackId);
        if (sfx != null) {
            sfx.resume(trackId);
        }
    }

    @Override
    public void pause(int trackId) {
        SoundEffect sfx = this.soundsByTrackId.get(trackId);
        if (sfx != null) {
            sfx.pause(trackId);
        }
    }

    @Override
    public void stop(int trackId) {
        SoundEffect sfx = this.soundsByTrackId.get(trackId);
        if (sfx != null) {
            sfx.stop(trackId);
        }
    }

    @Override
    public float getVolume() {
        return (this.volumeLeft + this.volumeRight) / 2f;
    }

    @Override
    public void setVolume(float volume) {
        // Clamped to 0..1, so 1.4 becomes 1; effects created later start at this value.
        volume = Math.max(0f, Math.min(volume, 1f));
        this.volumeLeft = volume;
        this.volumeRight = volume;
        for (Map.Entry<Integer, SoundEffect> entry : this.soundsByTrackId.entrySet()) {
            // SoundEffect.setVolume ignores the id and sets all of that effect's tracks, so an
            // effect with several ids is updated once per id.
            entry.getValue().setVolume(entry.getKey(), volume);
        }
    }

    @Override
    public void pauseAll() {
        for (Map.Entry<Integer, SoundEffect> entry : this.soundsByTrackId.entrySet()) {
            entry.getValue().pause(entry.getKey());
        }
    }

    @Override
    public void resumeAll() {
        for (Map.Entry<Integer, SoundEffect> entry : this.soundsByTrackId.entrySet()) {
            entry.getValue().resume(entry.getKey());
        }
    }

    @Override
    public void stopAll() {
        for (Map.Entry<Integer, SoundEffect> entry : this.soundsByTrackId.entrySet()) {
            // stop releases the track inside the effect but leaves its id in this map; the map
            // itself is not changed while iterating.
            entry.getValue().stop(entry.getKey());
        }
    }

    @Override
    public void unloadAll() {
        // Iterate over a copy, unload() removes from the map
        for (String fileName : new ArrayList<String>(this.soundsByName.keySet())) {
            unload(fileName);
        }
        // Drops the ids that unload() leaves, such as the -1 stored for a failed play.
        this.soundsByName.clear();
        this.soundsByTrackId.clear();
    }

}
