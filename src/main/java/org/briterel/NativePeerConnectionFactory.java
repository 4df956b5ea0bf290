package org.briterel;

/** Java wrapper for a C++ PeerConnectionFactoryInterface. */
public interface NativePeerConnectionFactory {
  /** Returns a pointer to the native webrtc::PeerConnectionFactoryInterface. */
  public long createNativePeerConnection();
}
