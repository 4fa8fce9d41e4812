/*
 * Stand-in for the BridaNo SDK's campaign (com.bridano.sdkandroid.core): one video campaign as the
 * stand-in ad server's JSON file describes it (see BridaNo), with the values the screens read.
 */
package com.bridano.sdkandroid.core;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;

public class Campaign implements Serializable {
    public enum ClickType { AdUserBackToGame, AdLandingClickThruLink, AdLandingClickThruThumbnail, AdLandingClickThruMainRedirect }

    public enum CloseStatus { OK, ERROR, CANCEL }

    public enum TrackingEvent {
        AdImpression, AdVideoVolumeUnmute, AdVideoVolumeMute, AdError, AdVideoPlay, AdVideoPause, AdUserCancel,
        AdVideoComplete, AdVideoFirstQuartile, AdVideoMidpoint, AdVideoThirdQuartile, AdVideoProgressXX,
        AdVideoGuaranteedFirstQuartile, AdVideoGuaranteedMidpoint, AdVideoGuaranteedThirdQuartile,
        AdVideoGuaranteedProgressXX, AdVideoGuaranteedValidate, AdVideoGuaranteedComplete
    }

    private final String campaignId, campaignCode, placementCode, videoFileName, thumbnailUrl, thumbnailClickUrl,
            clickUrl, ctaText, headerTemplate, itemName, playerName, targetType, reward;
    private int duration, guaranteedDuration;
    private final int skipDelay, controlsDelay, linkMode, delaySeconds;
    private final boolean fullyGuaranteed, skipDisabled, autoLanding, externalBrowser;
    private final HashMap<String, String> trackings = new HashMap<>();

    /** videoFileName: the name the video is stored under in the vc_videos dir. */
    public Campaign(JSONObject c, String videoFileName) {
        campaignId = text(c, "campaignId");
        campaignCode = text(c, "campaignCode");
        placementCode = text(c, "placementCode");
        this.videoFileName = videoFileName;
        thumbnailUrl = text(c, "thumbnailUrl");
        thumbnailClickUrl = text(c, "thumbnailClickUrl");
        clickUrl = text(c, "clickUrl");
        ctaText = text(c, "ctaText");
        headerTemplate = text(c, "headerTemplate");
        itemName = text(c, "itemName");
        playerName = text(c, "playerName");
        targetType = text(c, "targetType");
        reward = text(c, "reward");
        duration = c.optInt("duration");
        guaranteedDuration = c.optInt("guaranteedDuration");
        skipDelay = c.optInt("skipDelay");
        controlsDelay = c.optInt("controlsDelay", -1);
        linkMode = c.optInt("linkMode");
        delaySeconds = c.optInt("delaySeconds");
        fullyGuaranteed = c.optBoolean("fullyGuaranteed");
        skipDisabled = c.optBoolean("skipDisabled");
        autoLanding = c.optBoolean("autoLanding");
        externalBrowser = c.optBoolean("externalBrowser");
        JSONObject t = c.optJSONObject("trackings");
        if (t != null) {
            for (java.util.Iterator<String> keys = t.keys(); keys.hasNext(); ) {
                String key = keys.next();
                trackings.put(key, t.optString(key));
            }
        }
    }

    /** A string value, null where the key is absent or JSON null. */
    static String text(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key);
    }

    public String getCampaignId() { return campaignId; }
    public String getCampaignCode() { return campaignCode; }
    public String getPlacementCode() { return placementCode; }
    public String getVideoFileName() { return videoFileName; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public String getThumbnailClickUrl() { return thumbnailClickUrl; }
    public String getClickUrl() { return clickUrl; }
    public String getCtaText() { return ctaText; }
    public String getHeaderTemplate() { return headerTemplate; }
    public String getItemName() { return itemName; }
    public String getPlayerName() { return playerName; }
    public String getTargetType() { return targetType; }
    public String getReward() { return reward; }
    /** Seconds. */
    public int getDuration() { return duration; }
    /** The stored file's own length in seconds, where it is shorter than the campaign says. */
    public void setActualDuration(int seconds) { duration = seconds; }
    public int getGuaranteedDuration() { return guaranteedDuration; }
    public void setGuaranteedDuration(int seconds) { guaranteedDuration = seconds; }
    public boolean isFullyGuaranteed() { return fullyGuaranteed; }
    public int getSkipDelay() { return skipDelay; }
    public boolean isSkipDisabled() { return skipDisabled; }
    /** Seconds; -1 where the campaign sets none. */
    public int getControlsDelay() { return controlsDelay; }
    public int getLinkMode() { return linkMode; }
    public int getDelaySeconds() { return delaySeconds; }
    public boolean isAutoLanding() { return autoLanding; }
    public boolean isExternalBrowser() { return externalBrowser; }
    /** The event's tracking URL, or null where the campaign tracks no such event. */
    public String getTracking(TrackingEvent event) { return trackings.get(event.name()); }

    @Override
    public String toString() {
        return "Campaign " + campaignId + " (" + campaignCode + ", placement " + placementCode + ")";
    }
}
