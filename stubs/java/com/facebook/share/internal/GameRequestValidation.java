/*
 * Stand-in for the Facebook SDK (com.facebook.share.internal): checks a game request before its
 * dialog opens: it needs a message, and an action type and an object id come together or not at all.
 */
package com.facebook.share.internal;

import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

public class GameRequestValidation {
    public static void validate(GameRequestContent content) {
        if (content == null) {
            throw new FacebookException("Game request content is null");
        }
        if (content.getMessage() == null || content.getMessage().isEmpty()) {
            throw new FacebookException("A game request needs a message");
        }
        boolean hasObjectId = content.getObjectId() != null && !content.getObjectId().isEmpty();
        if (hasObjectId != (content.getActionType() != null)) {
            throw new FacebookException("A game request's action type and object id go together");
        }
    }
}
