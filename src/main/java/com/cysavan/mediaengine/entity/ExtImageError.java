/*
 * Error kinds for an external image, each with a fixed numeric code returned by getErrorCode.
 */
package com.cysavan.mediaengine.entity;

public enum ExtImageError {
    ExtImagePositionError(1),//图的位置非法
    ExtImageSizeError(2),//图的大小非法
    ExtImageResourceError(3); //图的来源非法

    private final int errorCode;

    ExtImageError(int i) {
        this.errorCode = i;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
