/* Stand-in for the Facebook SDK (com.facebook.internal): sets a dialog call up as a web dialog action. */
package com.facebook.internal;

import android.os.Bundle;

public class DialogPresenter {
    public static void setupAppCallForWebDialog(AppCall appCall, String action, Bundle parameters) {
        appCall.action = action;
        appCall.parameters = parameters;
    }
}
