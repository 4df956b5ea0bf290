package org.briterel;

/** Interface for generating audio decoders. */
public interface AudioDecoderFactoryFactory {
  /**
   * Returns a native factory pointer held in a Java long.
   */
  public long createNativeAudioDecoderFactory();
}
