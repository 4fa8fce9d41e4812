/*
 * Stand-in for the Facebook SDK's game request dialog (com.facebook.share.widget): a valid request
 * opens as the "apprequests" web dialog on the sign-in screen (com.facebook.FacebookActivity); its
 * answer settles the request.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.internal.AppCall;
import com.facebook.internal.DialogPresenter;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.internal.GameRequestValidation;
import com.facebook.share.internal.WebDialogParameters;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    static final int REQUEST_CODE = 0xFB03;

    public GameRequestDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    @Override
    protected List<FacebookDialogBase<GameRequestContent, GameRequestDialog.Result>.ModeHandler> getOrderedModeHandlers() {
        List<FacebookDialogBase<GameRequestContent, GameRequestDialog.Result>.ModeHandler> handlers = new ArrayList<>();
        handlers.add(new WebHandler());
        return handlers;
    }

    @Override
    protected Result createResult(Bundle extras) {
        // The answer's extras are ignored: the SDK's Result gives the request id and recipients,
        // this one nothing.
        return new Result();
    }

    public static final class Result {
        private Result() {
        }
    }

    private class WebHandler extends ModeHandler {
        @Override
        public boolean canShow(GameRequestContent content, boolean isBestEffort) {
            return true;
        }

        @Override
        public AppCall createAppCall(GameRequestContent content) {
            GameRequestValidation.validate(content);
            AppCall appCall = createBaseAppCall();
            DialogPresenter.setupAppCallForWebDialog(appCall, "apprequests", WebDialogParameters.create(content));
            return appCall;
        }
    }
}
