// Stand-in for the RTC engine library's IRtcEngineEventHandler: the callbacks through which the
// engine reports a channel's state. The engine stand-in reports joining and leaving.
package org.briterel;

public abstract class IRtcEngineEventHandler {
  /** The engine joined channel as uid, elapsed ms after joinChannel was called. */
  public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
  }

  public void onLeaveChannel() {
  }
}
