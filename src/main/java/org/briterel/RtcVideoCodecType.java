/*
 * Video codec identifiers, with VIDEO_CODEC_UNKNOWN as the first constant (ordinal 0).
 */
package org.briterel;

public enum RtcVideoCodecType {
    VIDEO_CODEC_UNKNOWN,
    VIDEO_CODEC_VP8,
    VIDEO_CODEC_H264,
    VIDEO_CODEC_EVP,
    VIDEO_CODEC_E264;
}
