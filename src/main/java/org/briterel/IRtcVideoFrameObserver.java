/*
 * Base observer whose capture and render callbacks return true unless a subclass overrides them.
 */
package org.briterel;

public abstract  class  IRtcVideoFrameObserver {

  public boolean onCaptureVideoFrame() {
    return true;
  }

  public boolean onRenderVideoFrame(int uid, byte[] dataArray, int width, int height) {
    return true;
  }

}
