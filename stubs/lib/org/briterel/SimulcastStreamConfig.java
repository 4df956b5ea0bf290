// Stand-in for the RTC engine library's SimulcastStreamConfig: the size, frame rate and bitrate of
// the low stream in dual-stream mode.
package org.briterel;

public class SimulcastStreamConfig {
  public int width;
  public int height;
  public int frameRate;
  public int bitrate;

  public SimulcastStreamConfig(int width, int height, int frameRate, int bitrate) {
    this.width = width;
    this.height = height;
    this.frameRate = frameRate;
    this.bitrate = bitrate;
  }
}
