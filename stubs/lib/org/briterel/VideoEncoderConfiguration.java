// Stand-in for the RTC engine library's VideoEncoderConfiguration: the size, frame rate, bitrate
// and modes that BriteRelEngine.setVideoEncoderConfiguration hands to the engine (modes as their
// ordinals).
package org.briterel;

public class VideoEncoderConfiguration {
  public static class VideoDimensions {
    public int width;
    public int height;

    public VideoDimensions(int width, int height) {
      this.width = width;
      this.height = height;
    }
  }

  public enum OrientationMode { ADAPTIVE, FIXED_LANDSCAPE, FIXED_PORTRAIT }

  public enum DegradationPreference { MAINTAIN_QUALITY, MAINTAIN_FRAMERATE, BALANCED }

  public VideoDimensions dimensions;
  public int frameRate;
  public int bitrate;
  public OrientationMode orientationMode;
  public DegradationPreference degradationPrefer;

  public VideoEncoderConfiguration(VideoDimensions dimensions, int frameRate, int bitrate,
      OrientationMode orientationMode, DegradationPreference degradationPrefer) {
    this.dimensions = dimensions;
    this.frameRate = frameRate;
    this.bitrate = bitrate;
    this.orientationMode = orientationMode;
    this.degradationPrefer = degradationPrefer;
  }
}
