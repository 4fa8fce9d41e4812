/* Stand-in for the Facebook SDK (com.facebook.share.internal): a feed share of a link, addressed to a friend. */
package com.facebook.share.internal;

import com.facebook.share.model.ShareContent;

/**
 * Holds only link and toId, while the SDK's class also has link name, caption and picture.
 */
public final class ShareFeedContent extends ShareContent {
    private final String link;
    private final String toId;

    private ShareFeedContent(Builder builder) {
        this.link = builder.link;
        this.toId = builder.toId;
    }

    public String getLink() {
        return link;
    }

    public String getToId() {
        return toId;
    }

    public static class Builder {
        private String link;
        private String toId;

        public Builder setLink(String link) {
            this.link = link;
            return this;
        }

        public Builder setToId(String toId) {
            this.toId = toId;
            return this;
        }

        public ShareFeedContent build() {
            return new ShareFeedContent(this);
        }
    }
}
