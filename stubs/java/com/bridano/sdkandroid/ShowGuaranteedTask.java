/*
 * Stand-in for the BridaNo SDK's after-guaranteed task (com.bridano.sdkandroid): past the guaranteed
 * part the progress bar stays full.
 */
package com.bridano.sdkandroid;

class ShowGuaranteedTask implements Runnable {
    private final PlayerFragment fragment;

    ShowGuaranteedTask(PlayerFragment fragment, int currentPosition) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.progressBar.setProgress(fragment.progressBar.getMax());
    }
}
