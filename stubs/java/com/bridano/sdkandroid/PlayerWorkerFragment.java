/*
 * Stand-in for the BridaNo SDK's player worker (com.bridano.sdkandroid): a headless, retained
 * fragment that plays the stored campaign video with MediaPlayer on the activity's video surface
 * (R.id.vc__video_surface; a tap there toggles the controls) and reports to PlayerCallback on the main
 * thread: play state (1 playing, 0 paused), the position every 100 ms while playing, completion and
 * errors. After completion or stop() it reports nothing more.
 */
package com.bridano.sdkandroid;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.bridano.sdkandroid.core.Campaign;

import java.io.FileInputStream;

public class PlayerWorkerFragment extends Fragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, SurfaceHolder.Callback, View.OnClickListener {
    private static final int TICK_MS = 100;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MediaPlayer player = new MediaPlayer();
    private PlayerCallback callback;
    private boolean prepared, stopped, resumeOnStart;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            callback.onProgress(player.getCurrentPosition());
            handler.postDelayed(this, TICK_MS);
        }
    };

    public static PlayerWorkerFragment newInstance(String videoPath, Campaign campaign) {
        PlayerWorkerFragment worker = new PlayerWorkerFragment();
        Bundle args = new Bundle();
        args.putString("videoPath", videoPath);
        args.putSerializable("campaign", campaign);
        worker.setArguments(args);
        return worker;
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        Log.i(BridaNo.TAG, "play " + getArguments().getSerializable("campaign") + " from " + getArguments().getString("videoPath"));
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        // The player gets the file's descriptor: a media server process may not open app-private paths.
        try (FileInputStream video = new FileInputStream(getArguments().getString("videoPath"))) {
            player.setDataSource(video.getFD());
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(BridaNo.TAG, "cannot play: " + e);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError();
                }
            });
        }
    }

    /** Binds the player to the (new) activity's video surface. */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onOrientationChanged();
    }

    public void onOrientationChanged() {
        SurfaceView surface = (SurfaceView) getActivity().findViewById(R.id.vc__video_surface);
        surface.getHolder().addCallback(this);
        surface.setOnClickListener(this);
        if (surface.getHolder().getSurface() != null && surface.getHolder().getSurface().isValid()) {
            player.setDisplay(surface.getHolder());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        player.setDisplay(null);
    }

    @Override
    public void onClick(View v) {
        if (prepared && !stopped) {
            callback.onControlsTick(player.getCurrentPosition());
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (!stopped && isResumed()) {
            resume();
        } else {
            resumeOnStart = true;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(tick);
        if (!stopped) {
            stopped = true;
            callback.onComplete();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(BridaNo.TAG, "player error " + what + "/" + extra);
        handler.removeCallbacks(tick);
        if (!stopped) {
            callback.onError();
        }
        return true;
    }

    public void togglePlayPause() {
        if (!pause()) {
            resume();
        }
    }

    /** Pauses a playing video; false when it was not playing. */
    public boolean pause() {
        if (!prepared || stopped || !player.isPlaying()) {
            return false;
        }
        player.pause();
        handler.removeCallbacks(tick);
        callback.onPlayStateChanged(0);
        return true;
    }

    /** Plays on from where it paused. */
    public void resume() {
        if (prepared && !stopped && !player.isPlaying()) {
            player.start();
            handler.post(tick);
            callback.onPlayStateChanged(1);
        }
    }

    /** Ends playback for good: no more reports. */
    public void stop() {
        stopped = true;
        handler.removeCallbacks(tick);
        if (prepared) {
            player.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resumeOnStart) {
            resumeOnStart = false;
            resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumeOnStart = pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stop();
        player.release();
    }
}
