// Stand-in for the RTC engine library's VideoSource (its WebRTC part): wraps a native video source.
package org.briterel;

public class VideoSource {
  private final long nativeSource;

  public VideoSource(long nativeSource) {
    this.nativeSource = nativeSource;
  }
}
