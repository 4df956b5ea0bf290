/*
 * Mutable point (x, y) paired with a counter that starts at 30.
 */
package com.cysavan.mediaengine.vslam;

public class FailedInfo {
    public int count = 30;
    public float x;
    public float y;
}
