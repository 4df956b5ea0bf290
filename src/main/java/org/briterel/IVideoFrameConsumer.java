package org.briterel;

/**
 * Raw frames are I420 byte arrays; texture frames carry a texture id and matrix.
 */
public interface IVideoFrameConsumer {
  /**
   * Sends the captured video I420 frame to consumer.
   */
  void consumeRawVideoFrame(byte[] dataArray, int type, int width, int height, int rotation, long timeStamp);

  /**
   * Sends the captured video texture frame to consumer.
   */
  void consumeTextureVideoFrame(int textureId, int type, int width, int height, int rotation, float[] matrix, boolean mirror, long timeStamp);
}
