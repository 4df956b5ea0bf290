package org.briterel;

/** Helper class that combines the most commonly used audio encoders. */
public class BuiltinAudioEncoderFactoryFactory implements AudioEncoderFactoryFactory {
  @Override
  public long createNativeAudioEncoderFactory() {
    // Per the interface contract, the caller owns the returned native factory pointer.
    return nativeCreateBuiltinAudioEncoderFactory();
  }

  private static native long nativeCreateBuiltinAudioEncoderFactory();
}
