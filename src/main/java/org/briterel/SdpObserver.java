/*
 * Callbacks invoked from native code when creating or setting a session description succeeds or
 * fails.
 */
package org.briterel;

/**
 * Java version of webrtc::SdpObserver.
 */
public interface SdpObserver {
  @CalledByNative void onCreateSuccess(SessionDescription sdp);
  @CalledByNative void onSetSuccess();
  @CalledByNative void onCreateFailure(String error);
  @CalledByNative void onSetFailure(String error);
}
