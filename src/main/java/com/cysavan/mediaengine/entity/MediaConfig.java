package com.cysavan.mediaengine.entity;

/**
 * The media settings of a channel: the quality level (2 = 1920x1080, others 1280x720), constant
 * bit rate, and the folder of the AR data.
 */
public class MediaConfig {
    public int qualityLevel;
    public boolean enableCBR;
    public String arPath;

    public MediaConfig(int qualityLevel, boolean enableCBR, String arPath) {
        this.qualityLevel = qualityLevel;
        this.enableCBR = enableCBR;
        this.arPath = arPath;
    }

    public int getVideoWidth() {
        return qualityLevel == 2 ? 1920 : 1280;
    }

    public int getVideoHeight() {
        return qualityLevel == 2 ? 1080 : 720;
    }
}
