/*
 * Stand-in for the BridaNo SDK's end-of-video task (com.bridano.sdkandroid): the video ended, so the
 * time left, close and play/pause controls go, the top label and gradients show, and continue shows.
 */
package com.bridano.sdkandroid;

import android.view.View;
import android.widget.FrameLayout;

class ShowEndTask implements Runnable {
    private final PlayerFragment fragment;

    ShowEndTask(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.timeLeftText.setVisibility(View.GONE);
        fragment.closeButton.setVisibility(View.GONE);
        fragment.playPauseButton.setVisibility(View.GONE);
        fragment.topLabel.setVisibility(View.VISIBLE);
        for (FrameLayout gradient : fragment.gradientOverlays) {
            gradient.setVisibility(View.VISIBLE);
        }
        fragment.continueLayout.setVisibility(View.VISIBLE);
        fragment.controlsHidden = false;
    }
}
