/* Stand-in for Facebook Audience Network's rewarded-video listener (com.facebook.ads): the ad listener's callbacks plus the video completed and closed. */
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
