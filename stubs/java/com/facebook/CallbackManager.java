/*
 * Stand-in for the Facebook SDK (com.facebook): routes the answer of the sign-in screen
 * (FacebookActivity), delivered to the app's onActivityResult, to the FacebookCallback registered
 * for its request code: an "error" extra -> onError, RESULT_OK -> onSuccess, else -> onCancel.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CallbackManager {
    private final Map<Integer, ResultHandler<?>> handlers = new ConcurrentHashMap<>();

    private CallbackManager() {
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Registers the handler of one request code, replacing the one before. */
    public void registerCallback(int requestCode, ResultHandler<?> handler) {
        handlers.put(requestCode, handler);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler<?> handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.handle(resultCode, data == null || data.getExtras() == null ? new Bundle() : data.getExtras());
        return true;
    }

    /** Turns an answer into a call of one FacebookCallback; createResult reads a successful answer. */
    public abstract static class ResultHandler<RESULT> {
        private final FacebookCallback<RESULT> callback;

        protected ResultHandler(FacebookCallback<RESULT> callback) {
            this.callback = callback;
        }

        /** Throws FacebookException when the extras make no result. */
        protected abstract RESULT createResult(Bundle extras);

        void handle(int resultCode, Bundle extras) {
            Log.i("CallbackManager", "answer " + resultCode + " " + extras);
            if (extras.containsKey(FacebookActivity.EXTRA_ERROR)) {
                callback.onError(new FacebookException(String.valueOf(extras.get(FacebookActivity.EXTRA_ERROR))));
            } else if (resultCode == Activity.RESULT_OK) {
                RESULT result;
                try {
                    result = createResult(extras);
                } catch (FacebookException e) {
                    callback.onError(e);
                    return;
                }
                callback.onSuccess(result);
            } else {
                callback.onCancel();
            }
        }
    }
}
