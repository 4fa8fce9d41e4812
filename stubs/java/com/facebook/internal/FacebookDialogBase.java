/*
 * Stand-in for the Facebook SDK's dialog base (com.facebook.internal): a dialog shows content
 * through the first of its mode handlers that takes it, by starting the sign-in screen
 * (com.facebook.FacebookActivity) for result with the call's web dialog action and parameters; the
 * answer reaches the callback registered on the CallbackManager. Content no handler can call up
 * is reported to that callback's onError.
 */
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.List;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    protected static final Object BASE_AUTOMATIC_MODE = new Object();

    private final Activity activity;
    private final int requestCode;
    private volatile FacebookCallback<RESULT> callback;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    protected abstract List<ModeHandler> getOrderedModeHandlers();

    /** The result of a successful answer's extras. */
    protected abstract RESULT createResult(Bundle extras);

    protected AppCall createBaseAppCall() {
        return new AppCall(requestCode);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        this.callback = callback;
        callbackManager.registerCallback(requestCode, new CallbackManager.ResultHandler<RESULT>(callback) {
            @Override
            protected RESULT createResult(Bundle extras) {
                return FacebookDialogBase.this.createResult(extras);
            }
        });
    }

    public boolean canShow(CONTENT content) {
        return canShowImpl(content, BASE_AUTOMATIC_MODE);
    }

    public void show(CONTENT content) {
        showImpl(content, BASE_AUTOMATIC_MODE);
    }

    protected boolean canShowImpl(CONTENT content, Object mode) {
        return handlerFor(content, mode, true) != null;
    }

    protected void showImpl(CONTENT content, Object mode) {
        final Handler main = new Handler(Looper.getMainLooper());
        final AppCall appCall;
        try {
            ModeHandler handler = handlerFor(content, mode, false);
            if (handler == null) {
                throw new FacebookException("No dialog can show this content");
            }
            appCall = handler.createAppCall(content);
        } catch (final FacebookException e) {
            Log.i("FacebookDialog", "cannot show: " + e.getMessage());
            final FacebookCallback<RESULT> callback = this.callback;
            if (callback == null) {
                throw e;
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(e);
                }
            });
            return;
        }
        final Intent intent = new Intent(activity, FacebookActivity.class)
                .putExtra(FacebookActivity.EXTRA_ACTION, appCall.action)
                .putExtra(FacebookActivity.EXTRA_PARAMS, appCall.parameters);
        Log.i("FacebookDialog", appCall.action + " " + appCall.parameters);
        // The screen starts on a later turn of the main looper, not during show() as in the
        // Facebook SDK, which presents the call at once.
        main.post(new Runnable() {
            @Override
            public void run() {
                activity.startActivityForResult(intent, appCall.requestCode);
            }
        });
    }

    private ModeHandler handlerFor(CONTENT content, Object mode, boolean isBestEffort) {
        for (ModeHandler handler : getOrderedModeHandlers()) {
            if ((mode == BASE_AUTOMATIC_MODE || handler.getMode() == mode) && handler.canShow(content, isBestEffort)) {
                return handler;
            }
        }
        return null;
    }

    public abstract class ModeHandler {
        public Object getMode() {
            return BASE_AUTOMATIC_MODE;
        }

        public abstract boolean canShow(CONTENT content, boolean isBestEffort);

        public abstract AppCall createAppCall(CONTENT content);
    }
}
