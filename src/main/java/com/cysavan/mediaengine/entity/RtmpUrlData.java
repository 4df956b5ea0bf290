/*
 * Public-field holder for CorpID, ChannelID, UserID, StreamID and RtmpURL strings.
 */
package com.cysavan.mediaengine.entity;

public class RtmpUrlData {
    public String CorpID;
    public String ChannelID;
    public String UserID;
    public String StreamID;
    public String RtmpURL;

    public RtmpUrlData() {
    }
}
