package org.briterel;

/**
 * Type of video frame data for capture callbacks.
 */
public enum VideoCaptureType {

    /**
     * Data type is not known
     */
    VIDEO_CAPTURE_UNKNOWN,

    /**
     * Data type is camera data
     */
    VIDEO_CAPTURE_CAMERA,

    /**
     * Data type is screen shot data
     */
    VIDEO_CAPTURE_SCREEN


}
