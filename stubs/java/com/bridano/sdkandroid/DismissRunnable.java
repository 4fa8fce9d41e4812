/*
 * Stand-in for the BridaNo SDK's landing delay task (com.bridano.sdkandroid): after the campaign's
 * delay the landing screen's close image shows, and from then on Back closes the screen.
 */
package com.bridano.sdkandroid;

import android.view.View;

class DismissRunnable implements Runnable {
    private final LandingFragment fragment;

    DismissRunnable(LandingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.landingTopImage != null) {
            fragment.landingTopImage.setVisibility(View.VISIBLE);
        }
    }
}
