package com.cysavan.publiclib.utils;

public final class CoordinateUtils {

    private CoordinateUtils() {
    }

    public static final class MathUtil {

        private MathUtil() {
        }

        /** The distance between two points. */
        public static double getDistance(float x1, float y1, float x2, float y2) {
            return Math.hypot(x2 - x1, y2 - y1);
        }
    }
}
