// Stand-in for the RTC engine library's Logging (its WebRTC part): only its severity type is named,
// by Loggable.
package org.briterel;

public class Logging {
  public enum Severity {}
}
