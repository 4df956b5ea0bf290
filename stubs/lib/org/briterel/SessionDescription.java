// Stand-in for the RTC engine library's SessionDescription (its WebRTC part),
// named only as SdpObserver's argument.
package org.briterel;

public class SessionDescription {
}
