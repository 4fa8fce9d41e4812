/*
 * Stand-in for the Facebook SDK's login (com.facebook.login.LoginManager): a login starts the
 * sign-in screen (com.facebook.FacebookActivity) for result; a successful answer makes its "token"
 * with the "granted" permissions the current access token, and its "declined" permissions the
 * result's recently denied ones. Logging out drops the current token.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class LoginManager {
    static final int REQUEST_CODE = 0xFB01;
    private static LoginManager instance;

    private volatile LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler<LoginResult>(callback) {
            @Override
            protected LoginResult createResult(Bundle extras) {
                String token = extras.get(FacebookActivity.EXTRA_TOKEN) == null ? null : String.valueOf(extras.get(FacebookActivity.EXTRA_TOKEN));
                if (token == null || token.isEmpty()) {
                    throw new FacebookException("The login answer carries no token");
                }
                AccessToken.setCurrentAccessToken(new AccessToken(token, stringList(extras, FacebookActivity.EXTRA_GRANTED)));
                return new LoginResult(stringList(extras, FacebookActivity.EXTRA_DECLINED));
            }
        });
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Publish permissions pass here unchecked, while the Facebook SDK's
        // logInWithReadPermissions throws FacebookException for them (and the publish variant for
        // read permissions).
        logIn(activity, "read", permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, "publish", permissions);
    }

    public void logOut() {
        // Only the access token is dropped, while the SDK's logOut also clears the current
        // Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(final Activity activity, String authType, Collection<String> permissions) {
        final Intent intent = new Intent(activity, FacebookActivity.class)
                .putExtra(FacebookActivity.EXTRA_ACTION, "login")
                .putExtra(FacebookActivity.EXTRA_AUTH_TYPE, authType)
                .putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions))
                .putExtra(FacebookActivity.EXTRA_LOGIN_BEHAVIOR, loginBehavior.name());
        Log.i("LoginManager", "login (" + authType + ") " + permissions);
        // The start is posted to the main looper, not made within the call as in the SDK.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    /** A string list extra: a list, an array or one comma-separated string. */
    private static List<String> stringList(Bundle extras, String key) {
        Object value = extras.get(key);
        if (value instanceof Collection) {
            List<String> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(String.valueOf(item));
            }
            return list;
        }
        if (value instanceof String[]) {
            return Arrays.asList((String[]) value);
        }
        if (value instanceof String && !((String) value).isEmpty()) {
            return Arrays.asList(((String) value).split(","));
        }
        return Collections.emptyList();
    }
}
