package org.briterel;

/**
 * onInitialize hands over the consumer that receives frames; a false return reports failed
 * initialization.
 */
public interface IVideoSource {

  /**
   * Initialize the video source and context.
   *
   * @param  consumer      Receives the captured I420 or Texture video frame.
   *
   * @return Whether the video source is successfully initialized.
   */
  boolean onInitialize(IVideoFrameConsumer consumer);

  /**
   * Dispose the video source context
   */
  void onDispose();

  /**
   * Starts the video source.
   */
  boolean onStart();

  /**
   * Stops the video source.
   */
  void onStop();

  /**
   * Buffer type of video source.
   */
  int getBufferType();

  /**
   * Capture type of video source.
   */
  int getVideoCaptureType();



  /**
   * Content hint of video source.
   */
  int getVideoContentHint();

}
