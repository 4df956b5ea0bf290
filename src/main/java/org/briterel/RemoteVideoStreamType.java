package org.briterel;

/**
 * Video stream type.
 */
public  enum  RemoteVideoStreamType {
    /** The standard video. */
    REMOTE_VIDEO_STREAM_HIGH,
    /** The low video. */
    REMOTE_VIDEO_STREAM_LOW,
    /** The auto mode */
    REMOTE_VIDEO_STREAM_AUTO;
}
