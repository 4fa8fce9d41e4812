/*
 * Stand-in for the Facebook SDK (com.facebook): the current access token (its string and granted
 * permissions), set by a login and dropped by logging out. A refresh asks the Graph for
 * me/permissions and keeps the permissions it reports as granted.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AccessToken {
    private static final String TAG = "AccessToken";
    private static volatile AccessToken current;

    private final String token;
    private final Set<String> permissions;

    public AccessToken(String token, Collection<String> permissions) {
        this.token = token;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Only this static field is set and the token logged; the SDK's setter also caches the token
     * and broadcasts the change.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
        Log.i(TAG, "current token: " + accessToken);
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    String getToken() {
        return token;
    }

    public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback callback) {
        final AccessToken accessToken = current;
        if (accessToken == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
                }
            });
            return;
        }
        new GraphRequest(accessToken, "me/permissions", null, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONArray data = response.getJSONObject() == null ? null : response.getJSONObject().optJSONArray("data");
                if (data == null) {
                    callback.OnTokenRefreshFailed(new FacebookException("Refresh failed: " + response.getError()));
                    return;
                }
                Set<String> granted = new HashSet<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject entry = data.optJSONObject(i);
                    if (entry != null && "granted".equals(entry.optString("status"))) {
                        granted.add(entry.optString("permission"));
                    }
                }
                AccessToken refreshed = new AccessToken(accessToken.token, granted);
                if (current == accessToken) {
                    setCurrentAccessToken(refreshed);
                }
                callback.OnTokenRefreshed(refreshed);
            }
        }).executeAsync();
    }

    @Override
    public String toString() {
        return "{token: " + token + ", permissions: " + permissions + "}";
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }
}
