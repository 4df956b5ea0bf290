// Stand-in for the RTC engine library's RTCStatsReport (its WebRTC part),
// named only as RTCStatsCollectorCallback's argument.
package org.briterel;

public class RTCStatsReport {
}
