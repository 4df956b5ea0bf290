/*
 * Custom video frame kinds; BriteRelEngine sends their ordinals to native code.
 */
package org.briterel;

public enum VideoCustomFrameType {
    VIDEO_CUSTOM_FRAME_UNKNOWN,
    VIDEO_CUSTOM_FRAME_H264_SEI
}
