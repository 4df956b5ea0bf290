package org.briterel;

/** JNI wrapper for the native libvpx VP8 decoder. */
public class LibvpxVp8Decoder extends WrappedNativeVideoDecoder {
  public LibvpxVp8Decoder()
  {
      super();
  }
  /**
   * Returns the native decoder created by nativeCreateDecoder, as a long.
   */
  @Override
  public long createNativeVideoDecoder() {
    return nativeCreateDecoder();
  }

  static native long nativeCreateDecoder();
}
