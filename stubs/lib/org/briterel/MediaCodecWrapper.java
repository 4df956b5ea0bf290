// Stand-in for the RTC engine library's MediaCodecWrapper (its WebRTC part),
// named only as MediaCodecWrapperFactory's result.
package org.briterel;

interface MediaCodecWrapper {
}
