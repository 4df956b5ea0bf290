// Stand-in for the RTC engine library's VideoCodecInfo (its WebRTC part),
// named only as VideoDecoderFactory's argument.
package org.briterel;

public class VideoCodecInfo {
}
