package org.briterel;

/** Helper class that combines the most commonly used audio decoders. */
public class BuiltinAudioDecoderFactoryFactory implements AudioDecoderFactoryFactory {
  @Override
  public long createNativeAudioDecoderFactory() {
    // Delegates to native code; the long is a native pointer.
    return nativeCreateBuiltinAudioDecoderFactory();
  }

  private static native long nativeCreateBuiltinAudioDecoderFactory();
}
