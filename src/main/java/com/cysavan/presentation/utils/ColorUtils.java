/*
 * Converts a 0x- or #-prefixed RGBA hex string into a #-prefixed ARGB string.
 */
package com.cysavan.presentation.utils;

public class ColorUtils {

    /**
     * 将0x开头或者#开头的rgba字符串转换为argb格式字符串
     * 0xff000080
     * #ff000080
     */
    public static String getARGBColor(String rgba) {
        String r = rgba;
        if (rgba.startsWith("0x")) {
            r = rgba.replace("0x", "#");
        }
        // Example: #ff000080 becomes #80ff0000. Input shorter than nine characters throws.
        return r.substring(0, 1) + r.substring(7, 9) + r.substring(1, 7);
    }

}
