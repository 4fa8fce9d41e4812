/*
 * Stand-in for the BridaNo SDK's player callback (com.bridano.sdkandroid): what PlayerWorkerFragment
 * reports to the player screen. Positions are in milliseconds; play state 1 is playing, 0 paused.
 */
package com.bridano.sdkandroid;

public interface PlayerCallback {
    void onError();

    void onControlsTick(int currentPosition);

    void onPlayStateChanged(int playState);

    void onCancel();

    void onVolumeMuted(boolean muted);

    void onComplete();

    void onProgress(int currentPosition);
}
