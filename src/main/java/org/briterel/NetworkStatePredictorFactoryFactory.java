package org.briterel;

/** Factory for creating webrtc::NetworkStatePredictorFactoryInterface instances. */
public interface NetworkStatePredictorFactoryFactory {
  /**
   * Dynamically allocates a webrtc::NetworkStatePredictorFactoryInterface wrapping a
   * webrtc::NetworkStatePredictorFactory on the heap and returns a pointer to it.
   */
  public long createNativeNetworkStatePredictorFactory();
}
