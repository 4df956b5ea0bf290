/*
 * Plain holder pairing a uid with its volume and vad values.
 */
package com.cysavan.mediaengine.entity;

public class MediaAudioVolumeInfo {
    public int uid;
    public int volume;
    public int vad;
}
