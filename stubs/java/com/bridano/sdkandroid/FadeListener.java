/*
 * Stand-in for the BridaNo SDK's fade-out listener (com.bridano.sdkandroid): when the controls' fade
 * out ends and they are still meant hidden, the shown controls become invisible (a gone one stays
 * gone).
 */
package com.bridano.sdkandroid;

import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

class FadeListener implements Animation.AnimationListener {
    private final PlayerFragment fragment;

    FadeListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!fragment.controlsHidden) {
            return;
        }
        hide(fragment.topLabel);
        hide(fragment.playPauseButton);
        for (FrameLayout gradient : fragment.gradientOverlays) {
            hide(gradient);
        }
        if (!fragment.guaranteedPlayed) {
            hide(fragment.timeLeftText);
            hide(fragment.closeButton);
        } else {
            hide(fragment.continueLayout);
        }
    }

    private static void hide(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
