/*
 * Stand-in for the BridaNo SDK's guaranteed-part progress task (com.bridano.sdkandroid): shows the
 * position on the progress bar (its max is the guaranteed part in ms), the whole seconds left of the
 * guaranteed part, and fires the guaranteed quartile and progress tracking.
 */
package com.bridano.sdkandroid;

class TimeLeftTask implements Runnable {
    private final PlayerFragment fragment;
    private final int currentPosition;

    TimeLeftTask(PlayerFragment fragment, int currentPosition) {
        this.fragment = fragment;
        this.currentPosition = currentPosition;
    }

    @Override
    public void run() {
        fragment.progressBar.setProgress(currentPosition);
        fragment.timeLeftText.setText(String.valueOf((fragment.progressBar.getMax() - currentPosition + 999) / 1000));
        fragment.checkGuaranteedDuration(currentPosition);
    }
}
