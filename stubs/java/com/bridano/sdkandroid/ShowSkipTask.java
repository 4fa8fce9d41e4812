/*
 * Stand-in for the BridaNo SDK's guaranteed-end task (com.bridano.sdkandroid): the first position past
 * the guaranteed part fills the progress bar and completes the guaranteed part (continue replaces the
 * time left and close button).
 */
package com.bridano.sdkandroid;

class ShowSkipTask implements Runnable {
    private final PlayerFragment fragment;
    private final int currentPosition;

    ShowSkipTask(PlayerFragment fragment, int currentPosition) {
        this.fragment = fragment;
        this.currentPosition = currentPosition;
    }

    @Override
    public void run() {
        if (!fragment.guaranteedPlayed) {
            fragment.progressBar.setProgress(fragment.progressBar.getMax());
            fragment.onGuaranteedComplete(currentPosition);
        }
    }
}
