/*
 * Marker record that Gson writes and reads field by field. type and action are plain ints, and
 * nothing here ties them to the MarkType or MarkAction enums.
 */
package com.cysavan.mediaengine.vslam;

import java.io.Serializable;

public class MarkerInfo implements Comparable<MarkerInfo>, Serializable {

    public enum MarkType {
        MARK_ARROW,
        MARK_CIRCLE,
        MARK_ICON,
        MARK_BRUSH,
        MARK_TEXT,
        MARK_IMAGE
    }

    public enum MarkAction {
        ACTION_DOWN,
        ACTION_MOVE,
        ACTION_UP
    }

    public int markerId;
    public float[] worldPoints = new float[3];
    public float[] screenPoints = new float[2];

    public float[] ratio = new float[1];
    public float[] scale = new float[1];
    public float[] angle = new float[3];

    public int type;
    public int action;

    public float radius;
    public int color;

    public float textureHeight;
    public float textureWidth;
    public float textureRotation;
    public int textureIndex;

    public int preWidth;
    public int preHeight;

    public String tag;
    public String imgPath;

    @Override
    public int compareTo(MarkerInfo markerInfo) {
        // Orders by markerId ascending; widening to long and comparing avoids the wrap-around that
        // int subtraction can hit.
        return Long.compare(markerId, markerInfo.markerId);
    }
}
