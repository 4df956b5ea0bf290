package org.briterel;

/**
 * Interface for generating webrtc::AudioProcessing modules, and configuring
 * them on creation using either AudioProcessing::Config or webrtc::Config
 * parameters.
 *
 * Provides Java bindings for webrtc::AudioProcessingBuilder.
 */
public interface AudioProcessingFactory {
  /**
   * Dynamically allocates a new webrtc::AudioProcessing instance and configures
   * it according to the previously applied settings.
   * The caller takes the ownership and is responsible for calling
   * webrtc::AudioProcessing::Release.
   */
  public long createNative();
}
