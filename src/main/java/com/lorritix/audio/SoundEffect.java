package com.lorritix.audio;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import com.lorritix.utils.Console;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * One sound, from a file path or an asset, and the players playing it. Each play prepares a new
 * SoundTrack. A track id is the soundId digits followed by the track's list index.
 */
public class SoundEffect {
    // Resolved through reflection
    protected static Object audioAttributes = null;
    protected static Class<?> audioAttributesClass = null;
    protected static Object subtitleController = null;
    protected static Class<?> subtitleControllerClass = null;
    protected static Class<?> anchorClass = null;

    /**
     * Shared by all effects so each one gets its own soundId, starting at 1.
     */
    protected static int nextSoundId = 1;

    protected int soundId;
    protected ArrayList<SoundTrack> tracks;

    protected String name;
    protected String filePath;
    protected AssetFileDescriptor assetDescriptor;

    protected float volumeLeft;
    protected float volumeRight;

    public SoundEffect(float leftVolume, float rightVolume) {
        this.soundId = SoundEffect.nextSoundId++;
        this.tracks = new ArrayList<SoundTrack>();
        this.volumeLeft = leftVolume;
        this.volumeRight = rightVolume;
    }

    /**
     * A lookup whose result is still null is retried on later calls, because a failure leaves the
     * field unset.
     */
    public static void init(Handler handler) {
        if (audioAttributes == null) {
            initAudioAttributes();
        }

        if (subtitleController == null) {
            initSubtitleController(handler);
        }
    }

    /**
     * Builds AudioAttributes with game usage and sonification content through reflection. Any
     * failure leaves audioAttributes null, and tracks then skip applying it.
     */
    private static void initAudioAttributes() {
        try {
            audioAttributesClass = Class.forName("android.media.AudioAttributes");
            Class<?> builderClass = Class.forName("android.media.AudioAttributes$Builder");
            Object builderInstance = builderClass.getConstructor().newInstance();
            Field usageGame = audioAttributesClass.getField("USAGE_GAME");
            Field contentTypeSonification = audioAttributesClass.getField("CONTENT_TYPE_SONIFICATION");
            usageGame.setAccessible(true);
            contentTypeSonification.setAccessible(true);
            Method setUsage = builderClass.getMethod("setUsage", int.class);
            Method setContentType = builderClass.getMethod("setContentType", int.class);
            Method build = builderClass.getMethod("build");
            setUsage.invoke(builderInstance, usageGame.getInt(null));
            setContentType.invoke(builderInstance, contentTypeSonification.getInt(null));
            audioAttributes = build.invoke(builderInstance);
        } catch (Exception e) {
            // Something went wrong, we won't set the audio attributes
        }
    }

    /**
     * Creates a SubtitleController with no time provider or listener and puts the given handler
     * into its private mHandler field. On any failure subtitleController stays null.
     */
    private static void initSubtitleController(Handler handler) {
        try {
            subtitleControllerClass = Class.forName("android.media.SubtitleController");
            anchorClass = Class.forName("android.media.SubtitleController$Anchor");
            Class<?> listenerClass = Class.forName("android.media.SubtitleController$Listener");
            Class<?> timeProviderClass = Class.forName("android.media.MediaTimeProvider");
            subtitleController = subtitleControllerClass
                    .getConstructor(Context.class, timeProviderClass, listenerClass)
                    .newInstance(Cocos2dxActivity.getContext(), null, null);
            Field handlerField = subtitleControllerClass.getDeclaredField("mHandler");
            handlerField.setAccessible(true);
            try {
                handlerField.set(subtitleController, handler);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } finally {
                // Access is turned off again whether or not the set succeeded.
                handlerField.setAccessible(false);
            }
        } catch (Exception e) {
            // Something went wrong, we won't set the subtitle controller
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setAssetDescriptor(AssetFileDescriptor assetDescriptor) {
        this.assetDescriptor = assetDescriptor;
    }

    /**
     * A non-empty file path wins over the asset descriptor. release() sets the path to "" and the
     * descriptor to null, so a released effect ends in the error branch, which reports no track.
     */
    public SoundTrack prepareTrack(boolean isLooping) {
        SoundTrack track = null;
        if (this.filePath != null && !this.filePath.isEmpty()) {
            track = createTrackFromFile(isLooping);
        } else if (this.assetDescriptor != null) {
            track = createTrackFromAsset(isLooping);
        } else {
            Console.log("SoundEffectPlayer", "Attempted to preload sound with no data set for asset!", Console.Level.ERROR);
            // Nothing can be loaded, so no track is made
        }
        return track;
    }

    public void release() {
        for (int i = 0; i < this.tracks.size(); ++i) {
            SoundTrack track = this.tracks.get(i);
            if (track == null) {
                continue;
            }
            if (track.isPlaying()) {
                track.stop();
            }
            releaseTrack(track);
        }

        this.assetDescriptor = null;
        this.filePath = "";
        this.tracks.clear();
    }

    /**
     * The track joins the list before any loading, so a failed load can empty its slot again
     * through releaseTrack().
     */
    protected SoundTrack createTrack() {
        SoundTrack track = new SoundTrack(this);
        track.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Attributes are applied only on Lollipop and later, and only if the reflective build
        // succeeded.
        if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) && (audioAttributes != null)) {
            applyAudioAttributes(track);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            applySubtitleAnchor(track);
        }

        // Add to track list, in the first emptied slot if any, so live tracks keep their index
        int freeIndex = this.tracks.indexOf(null);
        if (freeIndex != -1) {
            this.tracks.set(freeIndex, track);
        } else {
            this.tracks.add(track);
        }
        return track;
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    protected void applyAudioAttributes(SoundTrack track) {
        // Calls MediaPlayer.setAudioAttributes() through reflection
        try {
            track.getClass()
                 .getMethod("setAudioAttributes", audioAttributesClass)
                 .invoke(track, audioAttributes);
        } catch (Exception e) {
            // Something went wrong, we won't set the audio attributes
        }
    }

    protected void applySubtitleAnchor(SoundTrack track) {
        // Calls MediaPlayer.setSubtitleAnchor() through reflection
        try {
            track.getClass()
                 .getMethod("setSubtitleAnchor", subtitleControllerClass, anchorClass)
                 .invoke(track, subtitleController, null);
        } catch (Exception e) {
            // Something went wrong, we won't set the subtitle anchor
        }
    }

    protected SoundTrack createTrackFromFile(boolean isLooping) {
        SoundTrack track = createTrack();

        // Load the track
        try (FileInputStream inputStream = new FileInputStream(this.filePath)) {
            // Volume is set before the data source. The stream is closed once setDataSource has
            // returned, before preparing, and also when loading fails.
            track.setVolume(this.volumeLeft, this.volumeRight);
            track.setDataSource(inputStream.getFD());

            inputStream.close();

            // The first parameter of load selects asynchronous preparation, so looping sounds
            // prepare asynchronously and others block here.
            track.load(isLooping, false);
        } catch (Exception ex) {
            // On failure, release the track and report no track
            if (track != null) {
                releaseTrack(track);
            }
            track = null;
        }
        return track;
    }

    public SoundTrack createTrackFromAsset(boolean isLooping) {
        SoundTrack track = createTrack();

        // Load the track
        try {
            track.setVolume(this.volumeLeft, this.volumeRight);
            // Offset and length select this sound inside the asset file. Every track of this
            // effect shares the same descriptor, and it is not closed here.
            track.setDataSource(this.assetDescriptor.getFileDescriptor(), this.assetDescriptor.getStartOffset(), this.assetDescriptor.getLength());
            track.load(isLooping, false);
        } catch (Exception ex) {
            // On failure, release the track and report no track
            if (track != null) {
                releaseTrack(track);
            }
            track = null;
        }
        return track;
    }

    /**
     * Joins the decimal digits: soundId 12 and index 3 give 123.
     */
    protected int encodeId(int index) {
        return Integer.valueOf(String.valueOf(this.soundId) + String.valueOf(index));
    }

    /**
     * Removes the first occurrence of the soundId digits: 123 with soundId 12 gives index 3.
     */
    protected int decodeId(int encodedId) {
        return Integer.valueOf(String.valueOf(encodedId).replaceFirst(String.valueOf(this.soundId), ""));
    }

    /**
     * Always prepares a new track rather than reusing one. Returns -1 when preparation failed and
     * the track was removed again.
     */
    protected int prepareNewTrackId() {
        SoundTrack track = prepareTrack(false);
        return (track != null && this.tracks.indexOf(track) != -1) ? encodeId(this.tracks.indexOf(track)) : -1;
    }

    /**
     * Same encoding as encodeId for every current list index, e.g. soundId 4 with 3 tracks gives
     * 40, 41 and 42.
     */
    public int[] getTrackIds() {
        int[] trackIds = new int[this.tracks.size()];
        for (int i = 0; i < trackIds.length; ++i) {
            trackIds[i] = Integer.valueOf(String.valueOf(this.soundId) + String.valueOf(i));
        }
        return trackIds;
    }

    public int play(boolean isLooping) {
        int trackId = prepareNewTrackId();
        try {
            if (trackId != -1) {
                int index = decodeId(trackId);
                SoundTrack track = this.tracks.get(index);
                Console.debug("SoundEffectPlayer", "Sound :: " + this.name + " :: Track count :: " + this.tracks.size());
                track.setLooping(isLooping);
                track.setVolume(this.volumeLeft, this.volumeRight);
                // Only onPrepared sets the ready flag. Until then the start is left to onPrepared
                // through scheduleStart.
                if (track.isReady()) {
                    // If already prepared, start track
                    track.start(); // The track will release itself when complete if not looping
                } else {
                    // If not prepared, schedule the start
                    track.scheduleStart();
                }
            }
        } catch (IndexOutOfBoundsException ex) {
            // A decoded index outside the list reports -1, as if no track was made.
            trackId = -1;
        }
        return trackId;
    }

    public int play3D(boolean isLooping, float azimuth, float spread, float gain) {
        int trackId = prepareNewTrackId();
        try {
            if (trackId != -1) {
                int index = decodeId(trackId);
                SoundTrack track = this.tracks.get(index);
                Console.debug("SoundEffectPlayer", "Sound :: " + this.name + " :: Track count :: " + this.tracks.size());
                // Each side is gain minus or plus spread, clamped to [0, 1], and muted if this
                // effect's volume on that side is 0. Gain 0.6 and spread 0.2 give 0.4 left and 0.8
                // right.
                float leftVolume = (this.volumeLeft > 0f) ? Math.max(0f, Math.min(gain - spread, 1f)) : 0f;
                float rightVolume = (this.volumeRight > 0f) ? Math.max(0f, Math.min(gain + spread, 1f)) : 0f;
                track.setLooping(isLooping);
                track.setVolume(leftVolume, rightVolume);
                if (track.isReady()) {
                    // If already prepared, start track
                    track.start(); // The track will release itself when complete if not looping
                } else {
                    // If not prepared, schedule the start
                    track.scheduleStart();
                }
            }
        } catch (IndexOutOfBoundsException ex) {
            trackId = -1;
        }
        return trackId;
    }

    public void setVolume(int trackId, float volume) {
        // Clamped and applied to every track of this effect, and kept for tracks made later.
        this.volumeLeft = this.volumeRight = Math.max(0f, Math.min(volume, 1f));
        for (int i = 0; i < this.tracks.size(); ++i) {
            if (this.tracks.get(i) != null) {
                this.tracks.get(i).setVolume(this.volumeLeft, this.volumeRight);
            }
        }
    }

    public void resume (int trackId) {
        if (trackId != -1) {
            int index = decodeId(trackId);
            // Ids of released tracks may decode past the end of the list; those are ignored.
            if (index < this.tracks.size() && this.tracks.get(index) != null) {
                this.tracks.get(index).resumeIfPaused();
            }
        }
    }

    public void pause (int trackId) {
        if (trackId != -1) {
            int index = decodeId(trackId);
            if (index < this.tracks.size() && this.tracks.get(index) != null) {
                this.tracks.get(index).pause();
            }
        }
    }

    public void stop (int trackId) {
        if (trackId != -1) {
            int index = decodeId(trackId);
            if (index < this.tracks.size() && this.tracks.get(index) != null) {
                SoundTrack track = this.tracks.get(index);
                // A stopped track is released, so it cannot be resumed later.
                track.stop();
                releaseTrack(track);
            }
        }
    }

    /**
     * The track's slot in the list is emptied at once, so the other tracks keep their index and
     * id. Stopping, resetting and releasing the player are posted to the front of the queue of
     * activity.getHandler(), and failures there are only logged.
     */
    public void releaseTrack(final SoundTrack track) {
        int index = this.tracks.indexOf(track);
        if (index != -1) {
            this.tracks.set(index, null);
        }

        Cocos2dxActivity activity = ((Cocos2dxActivity)Cocos2dxActivity.getContext());
        activity.getHandler().postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                if (track.isPlaying()) {
                    track.stop();
                }
                try {
                    track.reset();
                    track.release();
                } catch (Exception e) {
                    Console.debug("SoundEngine", "ERROR!");
                }
            }
        });
    }

}
