package org.briterel;

/** Factory for creating webrtc::NetworkControllerFactoryInterface instances. */
public interface NetworkControllerFactoryFactory {
  /**
   * Dynamically allocates a webrtc::NetworkControllerFactoryInterface wrapping a
   * webrtc::NetworkControllerFactory on the heap and returns a pointer to it.
   */
  public long createNativeNetworkControllerFactory();
}
