/*
 * Wraps MediaPlayer with its own flags for prepared, playing, user-paused and looping, so
 * isPlaying and isLooping report those flags rather than the player's state. load requests
 * preparation once; onPrepared marks the track ready and starts it if a start was scheduled. Three
 * events hand the track to releaseTrack: an IllegalStateException from the player, an error
 * callback, or completion of a non-looping track. releaseTrack goes through the owning SoundEffect
 * or, with no owner, resets and releases the player directly.
 */
package com.lorritix.audio;

import android.media.MediaPlayer;

import java.io.IOException;

public class SoundTrack extends MediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private SoundEffect owner;

    /**
     * Set once preparation is requested, so load never prepares the same player twice.
     */
    private boolean prepareRequested;
    private boolean ready;
    private boolean autoStart;
    private boolean playing;
    /**
     * True only after pause() stopped a playing track; resumeIfPaused restarts only in that state,
     * and stop also acts on it.
     */
    private boolean pausedByUser;
    private boolean looping;

    private float volumeLeft;
    private float volumeRight;

    public SoundTrack(SoundEffect owner) {
        super();
        this.prepareRequested = false;
        this.ready = false;
        this.autoStart = false;
        this.playing = false;
        this.pausedByUser = false;
        this.looping = false;
        this.volumeLeft = 0.5f;
        this.volumeRight = 0.5f;
        this.owner = owner;
    }

    @Override
    public void setVolume(float left, float right) {
        // Stored before the player call so start() can reapply them.
        this.volumeLeft = left;
        this.volumeRight = right;
        try {
            super.setVolume(this.volumeLeft, this.volumeRight);
        } catch (IllegalStateException e) {
            SoundTrack.releaseTrack(this.owner, this);
        }
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public boolean isLooping() {
        return looping;
    }

    @Override
    public void setLooping (boolean looping) {
        this.looping = looping;
        super.setLooping(looping);
    }

    public void scheduleStart() {
        this.autoStart = true;
    }

    public void load(boolean isAsync, boolean startImmediately) {
        // SoundEffect calls load(isLooping, false), so looping tracks prepare asynchronously and
        // others block here.
        this.autoStart = startImmediately;
        if (!this.prepareRequested) {
            if (isAsync) {
                prepareAsync();
            } else {
                prepare();
            }
            this.prepareRequested = true;
        }
    }

    @Override
    public void prepare() {
        setOnPreparedListener(this);
        setOnErrorListener(this);
        try {
            super.prepare();
        } catch (IllegalStateException e) {
            SoundTrack.releaseTrack(this.owner, this);
        } catch (IOException e) {
            // This override declares no checked exception, so the IOException is rethrown
            // unchecked; SoundEffect's loaders catch Exception and release the track.
            throw SoundTrack.<RuntimeException>sneakyThrow(e);
        }
    }

    @Override
    public void prepareAsync() {
        setOnPreparedListener(this);
        setOnErrorListener(this);
        try {
            super.prepareAsync();
        } catch (IllegalStateException e) {
            SoundTrack.releaseTrack(this.owner, this);
        }
    }

    @Override
    public void start() {
        // Repeated starts are no-ops while playing; the completion listener is installed here and
        // the stored volume is reapplied before starting.
        if (!this.playing) {
            this.playing = true;
            this.pausedByUser = false;
            setOnCompletionListener(this);
            setVolume(this.volumeLeft, this.volumeRight);
            try {
                super.start();
            } catch (IllegalStateException e) {
                SoundTrack.releaseTrack(this.owner, this);
            }
        }
    }

    public void resumeIfPaused() {
        if (this.pausedByUser) {
            start();
        }
    }

    @Override
    public void stop() {
        // A track that was never started, or is already stopped, is left alone.
        if (this.pausedByUser || this.playing) {
            this.playing = false;
            this.pausedByUser = false;
            try {
                super.stop();
            } catch (IllegalStateException e) {
                SoundTrack.releaseTrack(this.owner, this);
            }
        }
    }

    @Override
    public void pause() {
        if (this.playing) {
            this.pausedByUser = this.playing;
            this.playing = false;
            try {
                super.pause();
            } catch (IllegalStateException e) {
                SoundTrack.releaseTrack(this.owner, this);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        this.ready = true;
        // autoStart comes from scheduleStart or load(..., true) and is cleared after starting, so
        // the scheduled start happens once.
        if (this.autoStart) {
            start();
            this.autoStart = false;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Looping tracks are kept; a finished one-shot track is stopped and released.
        if (!this.looping) {
            if (this.playing) {
                stop();
            }
            SoundTrack.releaseTrack(this.owner, this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        this.ready = false;
        SoundTrack.releaseTrack(this.owner, this);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    public static void releaseTrack(SoundEffect owner, SoundTrack track) {
        // With an owner, the slot is emptied and the teardown is posted to the activity handler;
        // without one, the player is reset and released at once, with errors ignored.
        if (owner != null) {
            owner.releaseTrack(track);
        } else {
            try {
                track.reset();
                track.release();
            } catch (Exception e) {
                // Ignored
            }
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
