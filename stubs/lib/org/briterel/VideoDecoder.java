// Stand-in for the RTC engine library's VideoDecoder (its WebRTC part),
// named only as VideoDecoderFactory's result.
package org.briterel;

public interface VideoDecoder {
}
