/*
 * Stand-in for the BridaNo SDK's controls timeout (com.bridano.sdkandroid): fades out the player's
 * shown controls; FadeListener hides them when the fade ends.
 */
package com.bridano.sdkandroid;

import android.view.View;
import android.widget.FrameLayout;

class HideControlsTask implements Runnable {
    private final PlayerFragment fragment;

    HideControlsTask(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.controlsHidden) {
            return;
        }
        fragment.topLabel.startAnimation(fragment.fadeOutAnimation);
        fragment.playPauseButton.startAnimation(fragment.fadeOutAnimation);
        for (FrameLayout gradient : fragment.gradientOverlays) {
            gradient.startAnimation(fragment.fadeOutAnimation);
        }
        if (!fragment.guaranteedPlayed) {
            fragment.timeLeftText.startAnimation(fragment.fadeOutAnimation);
            if (fragment.closeButton.getVisibility() == View.VISIBLE) {
                fragment.closeButton.startAnimation(fragment.fadeOutAnimation);
            }
        } else {
            fragment.continueLayout.startAnimation(fragment.fadeOutAnimation);
        }
        fragment.controlsHidden = true;
    }
}
