/*
 * Stand-in for the BridaNo SDK's volume receiver (com.bridano.sdkandroid.core): tracks the mute and
 * unmute of the music stream while a campaign plays.
 */
package com.bridano.sdkandroid.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class VolumeReceiver extends BroadcastReceiver {
    private final Campaign campaign;
    private final AppSettings settings;

    public VolumeReceiver(Campaign campaign, AppSettings settings) {
        this.campaign = campaign;
        this.settings = settings;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) != AudioManager.STREAM_MUSIC) {
            return;
        }
        int volume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
        int previous = intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 0);
        if ((volume == 0) != (previous == 0)) {
            EventTracker.track(SdkContext.getInstance(), campaign,
                    volume == 0 ? Campaign.TrackingEvent.AdVideoVolumeMute : Campaign.TrackingEvent.AdVideoVolumeUnmute,
                    null, settings, "VolumeReceiver");
        }
    }
}
