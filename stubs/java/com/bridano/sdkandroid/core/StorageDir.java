/*
 * Stand-in for the BridaNo SDK's video storage (com.bridano.sdkandroid.core): campaign videos live in
 * the app's private dir named by Folder.vc_videos.
 */
package com.bridano.sdkandroid.core;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class StorageDir {
    public enum Folder { vc_videos }

    /** Deletes the campaign's stored video, so the campaign is no longer available. */
    public static void cleanUp(Context context, Campaign campaign) {
        if (context != null && campaign != null && campaign.getVideoFileName() != null) {
            File video = new File(context.getDir(Folder.vc_videos.name(), Context.MODE_PRIVATE), campaign.getVideoFileName());
            Log.i("BridaNo", "clean up " + video + ": " + video.delete());
        }
    }
}
