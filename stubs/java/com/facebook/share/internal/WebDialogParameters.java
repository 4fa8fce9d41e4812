/* Stand-in for the Facebook SDK (com.facebook.share.internal): a game request as web dialog parameters. */
package com.facebook.share.internal;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.share.model.GameRequestContent;

import java.util.Locale;

public class WebDialogParameters {
    public static Bundle create(GameRequestContent content) {
        Bundle parameters = new Bundle();
        putIfSet(parameters, "message", content.getMessage());
        putIfSet(parameters, "to", content.getRecipients() == null ? null : TextUtils.join(",", content.getRecipients()));
        putIfSet(parameters, "title", content.getTitle());
        putIfSet(parameters, "data", content.getData());
        putIfSet(parameters, "action_type", content.getActionType() == null ? null : content.getActionType().name().toLowerCase(Locale.US));
        putIfSet(parameters, "object_id", content.getObjectId());
        return parameters;
    }

    /**
     * Leaves out only null values, so an empty string is still written; the Facebook SDK also
     * leaves empty strings out.
     */
    private static void putIfSet(Bundle parameters, String key, String value) {
        if (value != null) {
            parameters.putString(key, value);
        }
    }
}
