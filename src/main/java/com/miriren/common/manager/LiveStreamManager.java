/*
 * Forwards live-stream requests to native code. The URL request, start, stop and heartbeat calls
 * return nothing, while getPushRtmpInfo decodes native bytes into a LiveStreamUrlResponse.
 */
package com.miriren.common.manager;

import com.google.protobuf.InvalidProtocolBufferException;
import com.miriren.common.entity.proto.EntityOuterClass;

public class LiveStreamManager {
    /**
     * Returns null when native code gives no bytes or the bytes fail to parse. The exception is
     * only printed.
     */
    public EntityOuterClass.Entity.LiveStreamUrlResponse getPushRtmpInfo() {
        EntityOuterClass.Entity.LiveStreamUrlResponse msg = null;
        byte[] data = nativeGetPushRtmpInfo();
        try {
            if (data != null) msg = EntityOuterClass.Entity.LiveStreamUrlResponse.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return msg;
    }

    public void requestEnableLiveStreamUserIdList() {
        nativeEnableLiveStreamUserIdList();
    }

    public void requestPullPlayUrl(String corpId, String streamId) {
        nativeRequestPullPlayUrl (corpId, streamId);
    }

    public void requestPushRtmpUrl(String corpId, String streamId) {
        nativeRequestPushRtmpUrl(corpId, streamId);
    }

    /**
     * streamId and psUrl are passed unchanged, and the stop and heartbeat methods take the same
     * pair of arguments.
     */
    public void sendPushStartStream(String streamId, String psUrl) {
        nativeStartPushStream(streamId, psUrl);
    }

    public void sendPushStopStream(String streamId, String psUrl) {
        nativeStopPushStream(streamId, psUrl);
    }

    public void sendPushStreamBeatHeart(String streamId, String psUrl) {
        nativePushStreamBeatHeart(streamId, psUrl);
    }

    private native byte[] nativeGetPushRtmpInfo();

    private native void nativeRequestPullPlayUrl(String corpId, String streamId);

    private native void nativeRequestPushRtmpUrl(String corpId, String streamId);

    private native void nativeStartPushStream(String streamId, String psUrl);

    private native void nativeStopPushStream(String streamId, String psUrl);

    private native void nativePushStreamBeatHeart(String streamId, String psUrl);

    /**
     * Backs requestEnableLiveStreamUserIdList, whose Java name differs from this one.
     */
    private native void nativeEnableLiveStreamUserIdList();
}
