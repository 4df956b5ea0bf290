package org.briterel;

/** Interface for generating audio encoders. */
public interface AudioEncoderFactoryFactory {
  /**
   * Creates a new native webrtc::AudioEncoderFactory pointer.
   * The caller takes ownership of the result.
   */
  public long createNativeAudioEncoderFactory();
}
