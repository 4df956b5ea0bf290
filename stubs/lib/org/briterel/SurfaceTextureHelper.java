// Stand-in for the RTC engine library's SurfaceTextureHelper (its WebRTC part),
// named only as VideoCapturer's argument.
package org.briterel;

public class SurfaceTextureHelper {
}
