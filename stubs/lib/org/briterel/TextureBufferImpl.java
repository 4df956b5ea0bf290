// Stand-in for the RTC engine library's TextureBufferImpl (its WebRTC part). Its converter and
// conversion thread exist only once a texture frame is converted, which the engine stand-in never
// does, so both stay null.
package org.briterel;

import android.os.Handler;

public class TextureBufferImpl {
  private static Handler toI420Handler;
  private static YuvConverter yuvConverter;

  public static Handler getToI420Handler() {
    return toI420Handler;
  }

  public static YuvConverter getYuvConverter() {
    return yuvConverter;
  }
}
