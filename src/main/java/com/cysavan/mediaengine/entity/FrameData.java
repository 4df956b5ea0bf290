package com.cysavan.mediaengine.entity;

/**
 * One local camera frame (NV21) as the media engine sends it.
 */
public class FrameData {
    public final byte[] data;
    public final int width;
    public final int height;
    public final int rotation;

    public FrameData(byte[] data, int width, int height, int rotation) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }
}
