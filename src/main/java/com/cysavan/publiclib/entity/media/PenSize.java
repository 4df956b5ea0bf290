/*
 * Four ascending pen size constants, from 2 up to 20.
 */
package com.cysavan.publiclib.entity.media;

public class PenSize {
    public static final int SIZE1 = 2;
    public static final int SIZE2 = 6;
    public static final int SIZE3 = 10;
    public static final int SIZE4 = 20;
}
