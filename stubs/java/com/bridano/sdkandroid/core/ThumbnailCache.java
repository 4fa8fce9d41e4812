/*
 * Stand-in for the BridaNo SDK's thumbnail cache (com.bridano.sdkandroid.core): a campaign's
 * thumbnail is stored in the app's private dir named by StorageDir.vc_thumbnails, under the file
 * name of its URL.
 */
package com.bridano.sdkandroid.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;

public class ThumbnailCache {
    public enum StorageDir { vc_thumbnails }

    /** The stored thumbnail, or null when the campaign has none or it is not stored. */
    public static Bitmap getThumbnail(Context context, Campaign campaign, String storageDirName) {
        if (campaign == null || campaign.getThumbnailUrl() == null || campaign.getThumbnailUrl().isEmpty()) {
            return null;
        }
        File file = new File(context.getDir(storageDirName, Context.MODE_PRIVATE), fileName(campaign.getThumbnailUrl()));
        return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /** The last path segment of a URL or path: the name a downloaded file is stored under. */
    public static String fileName(String url) {
        return new File(Uri.parse(url).getPath()).getName();
    }
}
