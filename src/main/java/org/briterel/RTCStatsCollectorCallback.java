package org.briterel;

/** Interface for observing Stats reports (see webrtc::RTCStatsCollectorCallback). */
public interface RTCStatsCollectorCallback {
  /**
   * Invoked from native code when a stats report is ready.
   */
  @CalledByNative void onStatsDelivered(RTCStatsReport report);
}
