/*
 * Serializable plane record; compareTo casts its argument to PlaneInfo, so comparing with another
 * type throws ClassCastException.
 */
package com.cysavan.mediaengine.vslam;

import java.io.Serializable;

public class PlaneInfo implements Comparable, Serializable {
    public int[] pointCount = new int[1];
    public int color;
    public float[] worldPoints;
    public int planeId;


    @Override
    public int compareTo(Object o) {
        PlaneInfo ps = (PlaneInfo) o;
        return planeId - ps.planeId;
    }
}
