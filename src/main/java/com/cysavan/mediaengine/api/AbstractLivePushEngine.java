/*
 * Holds the RTMP target data that a push engine sets before use and reads back later.
 */
package com.cysavan.mediaengine.api;

import com.cysavan.mediaengine.entity.RtmpUrlData;

public abstract class AbstractLivePushEngine {

    private RtmpUrlData mRtmpUrlData;

    public void setRtmpData(RtmpUrlData rtmpUrlData) {
        mRtmpUrlData = rtmpUrlData;
    }

    public RtmpUrlData getRtmpUrlData() {
        return mRtmpUrlData;
    }
}
