package org.briterel;

import android.support.annotation.Nullable;

/** Factory for creating VideoDecoders. */
public interface VideoDecoderFactory {
  /**
   * Called by WebRTC to create a VideoDecoder instance.
   */
  @Nullable @CalledByNative VideoDecoder createDecoder(VideoCodecInfo info);

  /**
   * WebRTC will call this method to obtain an array of VideoCodecInfo objects for which
   * it's ready to use the supplied factory to create decoders.
   *
   * Default implementation returns an empty array.
   */
  @CalledByNative
  default VideoCodecInfo[] getSupportedCodecs() {
    // An empty array means this factory advertises no codecs, so WebRTC requests no decoders from
    // it.
    return new VideoCodecInfo[0];
  }
}
