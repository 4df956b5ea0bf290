// Stand-in for the RTC engine library's VideoFrame (its WebRTC part). Only the texture types are
// used by the project: their ordinals tell the engine what kind of texture a frame is.
package org.briterel;

public class VideoFrame {
  public interface TextureBuffer {
    enum Type { OES, RGB }
  }
}
