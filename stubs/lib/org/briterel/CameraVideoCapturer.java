// Stand-in for the RTC engine library's CameraVideoCapturer (its WebRTC part), named only in
// CameraEnumerator's signature.
package org.briterel;

public interface CameraVideoCapturer {
  interface CameraEventsHandler {
  }
}
