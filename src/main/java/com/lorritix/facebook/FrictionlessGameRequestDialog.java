/*
 * Replaces GameRequestDialog's mode handlers with a single web-dialog handler that accepts any
 * content and adds a frictionless flag to the apprequests dialog parameters.
 * FacebookHelper.sendGameRequest uses it in place of the stock dialog.
 */
package com.lorritix.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.internal.AppCall;
import com.facebook.internal.DialogPresenter;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.internal.GameRequestValidation;
import com.facebook.share.internal.WebDialogParameters;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.ArrayList;
import java.util.List;

public class FrictionlessGameRequestDialog extends GameRequestDialog {

    public FrictionlessGameRequestDialog(Activity activity) {
        super(activity);
    }

    /**
     * Returning a one-element list leaves the web dialog as the only way to present a request; the
     * parent class's other handlers are never offered.
     */
    @Override
    protected List<FacebookDialogBase<GameRequestContent, GameRequestDialog.Result>.ModeHandler> getOrderedModeHandlers() {
        ArrayList<FacebookDialogBase<GameRequestContent, GameRequestDialog.Result>.ModeHandler> list = new ArrayList<>();
        list.add(new FrictionlessGameRequestDialog.WebDialogModeHandler());
        return list;
    }

    /**
     * An inner class, so buildAppCall can reach the enclosing dialog's createBaseAppCall.
     */
    private class WebDialogModeHandler extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result>.ModeHandler {
        private WebDialogModeHandler() {
            super();
        }

        @Override
        public boolean canShow(GameRequestContent content, boolean isBestEffort) {
            return canShowContent(content, isBestEffort);
        }

        @Override
        public AppCall createAppCall(GameRequestContent content) {
            return buildAppCall(content);
        }

        /**
         * Accepts all content without checks, leaving validation to buildAppCall.
         */
        public boolean canShowContent(GameRequestContent content, boolean isBestEffort) {
            return true;
        }

        /**
         * Validation runs first, so invalid content throws before an AppCall is created. The
         * web-dialog parameters built from the content get "frictionless" set to "1" before the
         * call is set up for the apprequests dialog.
         */
        public AppCall buildAppCall(GameRequestContent content) {
            GameRequestValidation.validate(content);
            AppCall appCall = FrictionlessGameRequestDialog.this.createBaseAppCall();
            Bundle parameters = WebDialogParameters.create(content);
            parameters.putString("frictionless", "1");
            DialogPresenter.setupAppCallForWebDialog(appCall, "apprequests", parameters);
            return appCall;
        }
    }
}
