package org.briterel;

/**
 * The default accepts every remote encoded frame; override to inspect frames and return whether
 * the callback data is applied.
 */
public abstract class IRtcVideoEncodedObserver {
  /**
   * Receives the remote user's encoded frame.
   *
   * @param uid The user ID of the remote users.
   * @param type The frame type.
   * @param frameData An array of video frame.
   * @param width The width of video frame.
   * @param height The height of video frame.
   * @param keyFrame Whether the received frame is a key frame.
   * @param timestamp The timestamp of the frame.
   * @return Whether to apply the callback data.
   */
  public boolean onRemoteFrame(int uid, int type, byte[] frameData, int width, int height, boolean keyFrame, long timestamp) {
    return true;
  }
}
