// Stand-in for the RTC engine library's YuvConverter (its WebRTC part), which converts texture
// frames to I420 on the shared EGL base. The engine stand-in converts no frames.
package org.briterel;

public class YuvConverter {
  private static EglBase eglBase;

  public static void setEglBase(EglBase base) {
    eglBase = base;
  }

  public void release() {
  }
}
