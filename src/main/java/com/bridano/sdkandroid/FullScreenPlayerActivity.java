/*
 * Plays the video at the URL passed in the intent extra "urlOfcampaignToPlay" full screen with a
 * media controller, and finishes at once when that extra is missing. The playback position
 * survives in two ways: onSaveInstanceState stores it under "currentPosition" for onCreate to read
 * after recreation, and onStop keeps it in playbackPosition so onResume can seek back to it.
 */
package com.bridano.sdkandroid;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class FullScreenPlayerActivity extends Activity
{
    private int playbackPosition = 0;
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vc__activity_full_screen_player);

        videoView = (VideoView) this.findViewById(R.id.vc__fullscreen_player_video_view);

        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState; a fresh launch has no
            // saved state and leaves playbackPosition at 0.
            this.playbackPosition = savedInstanceState.getInt("currentPosition");
        }

        if (this.getIntent() != null && this.getIntent().getExtras() != null && this.getIntent().getExtras().getString("urlOfcampaignToPlay") != null) {
	        String urlOfcampaignToPlay = this.getIntent().getExtras().getString("urlOfcampaignToPlay");
	        MediaController mediacontroller = new MediaController(this);
		    mediacontroller.setAnchorView(videoView);
		    videoView.setMediaController(mediacontroller);
	        videoView.setVideoPath(urlOfcampaignToPlay);

	        // A position of 0 means start from the beginning, so no seek is made.
	        if (this.playbackPosition != 0) {
	            videoView.seekTo(playbackPosition);
	        }
	        videoView.start();
	    } else {
	    	this.finish();
	    }
    }

    @Override
    protected void onResume() {
    	super.onResume();
        // videoView can be null only if onCreate did not bind it. The checks here and in onStop
        // guard that case. The player may have been released while stopped, so playback goes back
        // to the position kept in onStop.
        if (videoView != null) {
        	videoView.seekTo(playbackPosition);
        	videoView.start();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position is read live from the player in milliseconds, so a recreated activity
        // resumes where the video actually was.
        outState.putInt("currentPosition", videoView.getCurrentPosition());
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoView != null) {
        	playbackPosition = videoView.getCurrentPosition();
        	videoView.pause();
        }
    }
}
