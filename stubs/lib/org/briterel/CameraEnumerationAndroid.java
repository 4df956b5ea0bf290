// Stand-in for the RTC engine library's CameraEnumerationAndroid (its WebRTC part): a camera
// capture format, its frame-rate range in the units that android.hardware.Camera uses.
package org.briterel;

import android.graphics.ImageFormat;

public class CameraEnumerationAndroid {
  public static class CaptureFormat {
    public static class FramerateRange {
      public int min;
      public int max;

      public FramerateRange(int min, int max) {
        this.min = min;
        this.max = max;
      }

      @Override
      public String toString() {
        return "[" + min + ":" + max + "]";
      }
    }

    public final int width;
    public final int height;
    public final FramerateRange framerate;

    public CaptureFormat(int width, int height, int minFramerate, int maxFramerate) {
      this.width = width;
      this.height = height;
      this.framerate = new FramerateRange(minFramerate, maxFramerate);
    }

    /** Bytes of one NV21 frame of this size. */
    public int frameSize() {
      return width * height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
    }
  }
}
