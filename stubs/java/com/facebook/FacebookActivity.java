/*
 * Stand-in for the Facebook SDK's sign-in screen (com.facebook.FacebookActivity). Login and the
 * share / game-request dialogs start it for result; it only shows what is asked, and the user's
 * answer comes back as its result (in the console: `@result <code> key=value ...`).
 * Request extras: "action" ("login", "feed" or "apprequests"); for login "auth_type" ("read" or
 * "publish"), "permissions" (string list) and "login_behavior"; for a dialog "params" (a Bundle).
 * Answer: RESULT_OK (-1) with, for login, "token" (required), "granted" (the token's permissions)
 * and "declined" (string lists) -> onSuccess; RESULT_CANCELED (0) -> onCancel; an "error" extra
 * (its message) -> onError whatever the code.
 */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

public class FacebookActivity extends Activity {
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_AUTH_TYPE = "auth_type";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_LOGIN_BEHAVIOR = "login_behavior";
    public static final String EXTRA_PARAMS = "params";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_GRANTED = "granted";
    public static final String EXTRA_DECLINED = "declined";
    public static final String EXTRA_ERROR = "error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Never sets a result or finishes by itself, unlike the SDK's activity, which runs the
        // login or dialog and returns its outcome.
        String request = "Facebook " + getIntent().getExtras();
        Log.i("FacebookActivity", request);
        TextView text = new TextView(this);
        text.setText(request);
        setContentView(text);
    }
}
