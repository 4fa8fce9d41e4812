/*
 * Stand-in for the Facebook SDK's share dialog (com.facebook.share.widget): in FEED mode a link
 * share ("link", "hashtag") or a feed share ("link", "to") opens as the "feed" web dialog on the
 * sign-in screen (com.facebook.FacebookActivity); its answer settles the share.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.internal.AppCall;
import com.facebook.internal.DialogPresenter;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.internal.ShareFeedContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {
    static final int REQUEST_CODE = 0xFB02;

    public enum Mode {
        /**
         * The SDK's AUTOMATIC, NATIVE and WEB modes are absent; show(content) without a mode still
         * reaches only the feed handler.
         */
        FEED
    }

    public ShareDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    public boolean canShow(ShareContent content, Mode mode) {
        return canShowImpl(content, mode);
    }

    public void show(ShareContent content, Mode mode) {
        showImpl(content, mode);
    }

    @Override
    protected List<ModeHandler> getOrderedModeHandlers() {
        List<ModeHandler> handlers = new ArrayList<>();
        handlers.add(new FeedHandler());
        return handlers;
    }

    @Override
    protected Sharer.Result createResult(Bundle extras) {
        // The extras are ignored, so no post id is read, unlike the SDK.
        return new Sharer.Result();
    }

    private class FeedHandler extends ModeHandler {
        @Override
        public Object getMode() {
            return Mode.FEED;
        }

        @Override
        public boolean canShow(ShareContent content, boolean isBestEffort) {
            return content instanceof ShareLinkContent || content instanceof ShareFeedContent;
        }

        @Override
        public AppCall createAppCall(ShareContent content) {
            AppCall appCall = createBaseAppCall();
            Bundle parameters = new Bundle();
            if (content instanceof ShareLinkContent) {
                ShareLinkContent linkContent = (ShareLinkContent) content;
                parameters.putString("link", String.valueOf(linkContent.getContentUrl()));
                if (linkContent.getShareHashtag() != null) {
                    parameters.putString("hashtag", linkContent.getShareHashtag().getHashtag());
                }
            } else {
                ShareFeedContent feedContent = (ShareFeedContent) content;
                parameters.putString("link", feedContent.getLink());
                parameters.putString("to", feedContent.getToId());
            }
            DialogPresenter.setupAppCallForWebDialog(appCall, "feed", parameters);
            return appCall;
        }
    }
}
