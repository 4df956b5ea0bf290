/*
 * Receives one frame's raw bytes, with its dimensions, format and orientation.
 */
package com.cysavan.mediaengine;

public interface FrameDataCallback {
    void frameData(byte[] data, int width, int height, int format, int orientation);
}
