/*
 * Stand-in for the BridaNo SDK's session (com.bridano.sdkandroid.core): one ad view's context, id and
 * close and reward status, and the server configuration of the stand-in ad server (see BridaNo).
 */
package com.bridano.sdkandroid.core;

import android.content.Context;
import android.util.Log;

import com.bridano.sdkandroid.ConfigHolder;

import java.util.UUID;

public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();
    private Context context;
    private String sessionId;
    private String closeStatus;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /** A new ad view: no close status yet. */
    public void start(Context context) {
        this.context = context.getApplicationContext();
        sessionId = UUID.randomUUID().toString();
        closeStatus = null;
    }

    public Context getContext() {
        return context;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setCloseStatus(String status) {
        Log.i("BridaNo", "close status " + status);
        closeStatus = status;
    }

    /** The CloseStatus name last set, or null when the view was left without one. */
    public String getCloseStatus() {
        return closeStatus;
    }

    public void setRewardStatus(String status) {
        Log.i("BridaNo", "reward status " + status);
    }

    public ConfigHolder.ServerConfig getConfig() {
        return ConfigHolder.getInstance() != null ? ConfigHolder.getInstance().getServerConfig() : null;
    }
}
