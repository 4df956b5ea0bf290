package org.briterel;

import android.content.Context;

/**
 * Java version of cricket::VideoCapturer.
 */
public interface VideoCapturer {
  /**
   * This function is used to instantiate the VideoCapturer object before the
   * SurfaceTextureHelper instance is available.
   */
  void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
      CapturerObserver capturerObserver);

  /*
   * Start capturing frames in a format that is as close as possible to |width| x |height| and
   * |frameRate|.
   */
  void startCapture(int width, int height, int framerate);

  /**
   * Blocks until capture has been stopped and resources have been cleaned up.
   */
  void stopCapture() throws InterruptedException;

  /**
   * Requests a new output format from the video capturer.
   */
  void changeCaptureFormat(int width, int height, int framerate);

  /**
   * Releases all resources used by the object. No calls are allowed after this.
   */
  void dispose();

  /**
   * Returns true if the capturer captures a screencast.
   */
  boolean isScreencast();
}
