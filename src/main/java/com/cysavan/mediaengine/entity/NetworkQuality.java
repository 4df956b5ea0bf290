/*
 * Mutable record of one user's uplink and downlink quality values, filled by the constructor and
 * changeable through setters. The fields are package-private, so classes in this package can also
 * read and write them directly.
 */
package com.cysavan.mediaengine.entity;

public class NetworkQuality {
    String userId;
    int upLinkQuality;
    int downLinkQuality;

    public NetworkQuality(String userId, int upLinkQuality, int downLinkQuality) {
        this.userId = userId;
        this.upLinkQuality = upLinkQuality;
        this.downLinkQuality = downLinkQuality;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUpLinkQuality(int upLinkQuality) {
        this.upLinkQuality = upLinkQuality;
    }

    public void setDownLinkQuality(int downLinkQuality) {
        this.downLinkQuality = downLinkQuality;
    }

    public String getUserId() {
        return userId;
    }

    public int getUpLinkQuality() {
        return upLinkQuality;
    }

    public int getDownLinkQuality() {
        return downLinkQuality;
    }
}
