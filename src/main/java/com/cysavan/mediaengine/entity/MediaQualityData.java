package com.cysavan.mediaengine.entity;

/**
 * The network quality the engine reports for a user of the channel.
 */
public class MediaQualityData {
    public final String userId;
    public final int upLinkQuality;
    public final int downLinkQuality;

    public MediaQualityData(String userId, int upLinkQuality, int downLinkQuality) {
        this.userId = userId;
        this.upLinkQuality = upLinkQuality;
        this.downLinkQuality = downLinkQuality;
    }
}
