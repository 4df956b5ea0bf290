/*
 * Pixel formats, each carrying an explicit native code number.
 */
package org.briterel;

public enum VideoPixelFormat {
    VIDEO_PIXEL_UNKNOWN(0),
    VIDEO_PIXEL_I420(1),
    VIDEO_PIXEL_BGRA(2),
    VIDEO_PIXEL_NV21(3),
    VIDEO_PIXEL_RGBA(4),
    VIDEO_PIXEL_IMC2(5),
    VIDEO_PIXEL_ARGB(7),
    VIDEO_PIXEL_NV12(8),
    VIDEO_PIXEL_I422(16);

    /**
     * The codes skip 6 and jump to 16, so use intValue() rather than ordinal(): VIDEO_PIXEL_ARGB
     * has ordinal 6 but value 7.
     */
    final int value;
    private VideoPixelFormat(int value){
        this.value = value;
    }
    public int intValue(){
        return value;
    }

}
