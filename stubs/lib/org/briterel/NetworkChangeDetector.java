// Stand-in for the RTC engine library's NetworkChangeDetector (its WebRTC part), named only in
// NetworkChangeDetectorFactory's signature.
package org.briterel;

public interface NetworkChangeDetector {
  interface Observer {
  }
}
