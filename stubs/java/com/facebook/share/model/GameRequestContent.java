/* Stand-in for the Facebook SDK (com.facebook.share.model): a game request to friends. */
package com.facebook.share.model;

import java.util.List;

/**
 * Has no filters or suggestions, unlike the SDK's GameRequestContent.
 */
public final class GameRequestContent {
    /**
     * Only SEND and ASKFOR; the SDK's enum also has TURN.
     */
    public enum ActionType {
        SEND,
        ASKFOR
    }

    private final String message;
    private final List<String> recipients;
    private final String data;
    private final String title;
    private final ActionType actionType;
    private final String objectId;

    private GameRequestContent(Builder builder) {
        this.message = builder.message;
        this.recipients = builder.recipients;
        this.data = builder.data;
        this.title = builder.title;
        this.actionType = builder.actionType;
        this.objectId = builder.objectId;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public String getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getObjectId() {
        return objectId;
    }

    public static class Builder {
        private String message;
        private List<String> recipients;
        private String data;
        private String title;
        private ActionType actionType;
        private String objectId;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
