package org.briterel;

/** Factory for creating webrtc::NetEqFactory instances. */
public interface NetEqFactoryFactory {
  /**
   * Dynamically allocates a webrtc::NetEqFactory on the heap and wraps it in a jlong.
   */
  public long createNativeNetEqFactory();
}
