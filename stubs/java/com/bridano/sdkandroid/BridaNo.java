/*
 * Stand-in for the BridaNo SDK's entry point (com.bridano.sdkandroid): the ad server is a local JSON
 * file. Its path is the system property "bridano.campaigns"; it holds "settings" (AppSettings),
 * "server" (ConfigHolder) and "campaigns" (Campaign), whose "videoUrl" and "thumbnailUrl" are paths
 * relative to the file's dir (or absolute). init copies each campaign's video into the app's vc_videos
 * dir and its thumbnail into vc_thumbnails, as a download would, then reports bridaNoCampaignsUpdate.
 * A campaign is available for its placementCode once its video is stored. The player activity's close
 * status is reported through bridaNoViewDidDisappearWithViewInformation.
 */
package com.bridano.sdkandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bridano.sdkandroid.core.AppSettings;
import com.bridano.sdkandroid.core.BridaNoBase;
import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.core.SessionManager;
import com.bridano.sdkandroid.core.StorageDir;
import com.bridano.sdkandroid.core.ThumbnailCache;
import com.bridano.sdkandroid.core.interfaces.BridaNoCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BridaNo {
    static final String TAG = "BridaNo";
    private static BridaNo instance;
    private Context context;
    private BridaNoCallBack callBack;
    private AppSettings settings;
    private List<Campaign> campaigns = new ArrayList<>();

    public static BridaNo getInstance() {
        if (instance == null) {
            instance = new BridaNo();
        }
        return instance;
    }

    public void init(Activity activity, String appId, BridaNoCallBack callBack) {
        context = activity.getApplicationContext();
        this.callBack = callBack;
        Log.i(TAG, "init " + appId);
        new LoadTask().execute(System.getProperty("bridano.campaigns"));
    }

    /** Fetches the campaigns in the background, then reports the update on the main thread. */
    private class LoadTask extends AsyncTask<String, Void, List<Campaign>> {
        @Override
        protected List<Campaign> doInBackground(String... path) {
            List<Campaign> loaded = new ArrayList<>();
            settings = null;
            ConfigHolder.load(null);
            try {
                File file = new File(path[0]);
                JSONObject server = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                settings = new AppSettings(server.has("settings") ? server.getJSONObject("settings") : new JSONObject());
                ConfigHolder.load(server.optJSONObject("server"));
                JSONArray list = server.optJSONArray("campaigns");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject c = list.getJSONObject(i);
                    try {
                        String video = store(file, c.optString("videoUrl"), StorageDir.Folder.vc_videos.name());
                        if (!c.isNull("thumbnailUrl")) {
                            store(file, c.optString("thumbnailUrl"), ThumbnailCache.StorageDir.vc_thumbnails.name());
                        }
                        loaded.add(new Campaign(c, video));
                    } catch (IOException e) {
                        Log.w(TAG, "campaign " + c.optString("campaignId") + " left out: " + e);
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "no campaigns from " + path[0] + ": " + e);
            }
            return loaded;
        }

        /** Copies the server file into the app's dir and returns the name it is stored under. */
        private String store(File server, String url, String dirName) throws IOException {
            File source = new File(url);
            if (!source.isAbsolute()) {
                source = new File(server.getParentFile(), url);
            }
            File target = new File(context.getDir(dirName, Context.MODE_PRIVATE), ThumbnailCache.fileName(url));
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return target.getName();
        }

        @Override
        protected void onPostExecute(List<Campaign> loaded) {
            campaigns = loaded;
            Log.i(TAG, loaded.size() + " campaign(s)");
            callBack.bridaNoCampaignsUpdate();
        }
    }

    /** The first campaign for the placement whose video is stored, or null. */
    private Campaign campaignFor(String placementId) {
        for (Campaign campaign : campaigns) {
            if (placementId != null && !placementId.isEmpty() && placementId.equals(campaign.getPlacementCode())
                    && new File(context.getDir(StorageDir.Folder.vc_videos.name(), Context.MODE_PRIVATE), campaign.getVideoFileName()).isFile()) {
                return campaign;
            }
        }
        return null;
    }

    public boolean videoIsAvailableForPlacement(String placementId) {
        return campaignFor(placementId) != null;
    }

    /** Shows the placement's campaign in PlayerActivity; orientation is the requested screen orientation (-1: unspecified). */
    public void playAdForPlacement(Activity activity, String placementId, int orientation) {
        Campaign campaign = campaignFor(placementId);
        if (campaign == null) {
            Log.w(TAG, "no campaign for placement " + placementId);
            return;
        }
        SessionManager.getInstance().start(activity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.bridaNoViewWillAppear();
            }
        });
        activity.startActivity(new Intent(activity, PlayerActivity.class)
                .putExtra("campaign", campaign).putExtra("settings", settings).putExtra("orientation", orientation));
    }

    /** The player activity finished: reports its close status (OK, CANCEL or ERROR; none counts as CANCEL). */
    void onPlayerClosed() {
        final String status = SessionManager.getInstance().getCloseStatus();
        final HashMap<BridaNoBase.VCData, String> info = new HashMap<>();
        info.put(BridaNoBase.VCData.VC_DATA_STATUS_CODE, (Campaign.CloseStatus.OK.name().equals(status) ? BridaNoBase.VCStatusCode.VC_STATUS_CODE_SUCCESS
                : Campaign.CloseStatus.ERROR.name().equals(status) ? BridaNoBase.VCStatusCode.VC_STATUS_CODE_ERROR
                : BridaNoBase.VCStatusCode.VC_STATUS_CODE_CANCEL).name());
        Log.i(TAG, "view closed: " + info);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Campaign.CloseStatus.OK.name().equals(status)) {
                    callBack.bridaNoDidValidateView(info);
                }
                callBack.bridaNoViewDidDisappearWithViewInformation(info);
            }
        });
    }

    public void onStart() {
        Log.d(TAG, "onStart");
    }

    public void onStop() {
        Log.d(TAG, "onStop");
    }
}
