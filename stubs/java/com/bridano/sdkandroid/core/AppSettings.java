/*
 * Stand-in for the BridaNo SDK's app settings (com.bridano.sdkandroid.core): the app's keys, its
 * localized texts, placeholders, internal URL schemes and URL macros, from the "settings" object of
 * the stand-in ad server's JSON file (see BridaNo).
 */
package com.bridano.sdkandroid.core;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppSettings implements Serializable {
    private final String appKey, apiKey, userId, itemPlaceholder, playerPlaceholder;
    private final int controlsDelay;
    private final ArrayList<String> internalSchemes = new ArrayList<>();
    private final HashMap<String, String> strings = new HashMap<>();

    public AppSettings(JSONObject s) {
        appKey = Campaign.text(s, "appKey");
        apiKey = Campaign.text(s, "apiKey");
        userId = Campaign.text(s, "userId");
        itemPlaceholder = Campaign.text(s, "itemPlaceholder");
        playerPlaceholder = Campaign.text(s, "playerPlaceholder");
        controlsDelay = s.optInt("controlsDelay");
        JSONArray schemes = s.optJSONArray("internalSchemes");
        for (int i = 0; schemes != null && i < schemes.length(); i++) {
            internalSchemes.add(schemes.optString(i));
        }
        JSONObject texts = s.optJSONObject("strings");
        if (texts != null) {
            for (java.util.Iterator<String> keys = texts.keys(); keys.hasNext(); ) {
                String key = keys.next();
                strings.put(key, texts.optString(key));
            }
        }
    }

    /** The localized text for the key, or null where the settings have none. */
    public String getLocalizedString(String key) { return strings.get(key); }
    public String getItemPlaceholder() { return itemPlaceholder; }
    public String getPlayerPlaceholder() { return playerPlaceholder; }
    public String getApiKey() { return apiKey; }
    public String getAppKey() { return appKey; }
    public String getUserId() { return userId; }
    /** Seconds; 0 where the settings set none. */
    public int getControlsDelay() { return controlsDelay; }

    /** Whether URLs of this scheme open in the SDK's own web view. */
    public boolean isInternalUrl(String scheme) {
        return internalSchemes.contains(scheme);
    }

    /**
     * Replaces each key of overridableValues by its value, then the app's own macros: [USERID],
     * [SESSIONID], [OSVERSION] and [DEVICEMODEL]. Values are URL-encoded.
     */
    public String replaceMacros(String text, HashMap<String, Object> overridableValues, SessionManager session, int sdkInt, String deviceModel) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("[USERID]", userId);
        values.put("[SESSIONID]", session != null ? session.getSessionId() : null);
        values.put("[OSVERSION]", sdkInt);
        values.put("[DEVICEMODEL]", deviceModel);
        values.putAll(overridableValues);
        for (Map.Entry<String, Object> value : values.entrySet()) {
            text = text.replace(value.getKey(), Uri.encode(value.getValue() == null ? "" : String.valueOf(value.getValue())));
        }
        return text;
    }
}
