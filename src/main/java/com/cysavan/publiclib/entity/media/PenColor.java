/*
 * Five opaque ARGB pen colors, picked cyclically by index.
 */
package com.cysavan.publiclib.entity.media;

public class PenColor {
    public static final int PEN_BLUE = 0xFF47B3FF;
    public static final int PEN_GREEN = 0xFF6FDE8D;
    public static final int PEN_YELLOW = 0xFFF9DE4A;
    public static final int PEN_RED = 0xFFEB5841;
    public static final int PEN_PURPLE = 0xFF736FDE;

    /**
     * The index wraps modulo 5, so 7 gives yellow; a negative input like -1 leaves remainder -1
     * and falls through to red.
     */
    public static int getColorByIndex(int index) {
        switch (index % 5) {
            case 0:
                return PEN_BLUE;
            case 1:
                return PEN_GREEN;
            case 2:
                return PEN_YELLOW;
            case 3:
                return PEN_RED;
            case 4:
                return PEN_PURPLE;
        }

        return PEN_RED;
    }
}
