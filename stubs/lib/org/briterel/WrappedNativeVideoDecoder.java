// Stand-in for the RTC engine library's WrappedNativeVideoDecoder (its WebRTC part): a decoder whose
// work is done by a native decoder that the subclass creates.
package org.briterel;

public abstract class WrappedNativeVideoDecoder {
  public abstract long createNativeVideoDecoder();
}
