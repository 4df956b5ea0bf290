/*
 * Audio frame formats; FRAME_TYPE_PCM16 is the only constant.
 */
package org.briterel;

public enum  AudioFrameType
{
    FRAME_TYPE_PCM16
}
