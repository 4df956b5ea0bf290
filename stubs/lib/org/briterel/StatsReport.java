// Stand-in for the RTC engine library's StatsReport (its WebRTC part),
// named only as StatsObserver's argument.
package org.briterel;

public class StatsReport {
}
