/*
 * Snapshot of tracking output: view and projection matrices, markers, failed points, planes, an
 * optional point array and two state codes. clone gives a copy whose lists and arrays can be
 * changed without touching the source.
 */
package com.cysavan.mediaengine.vslam;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

public class SlamInfo implements Cloneable {
    public float[] mvMatrix = new float[16];
    public float[] projectMatrix = new float[16];
    public List<MarkerInfo> markers = new ArrayList<>();
    public List<FailedInfo> failedMarkers = new ArrayList<>();
    public List<PlaneInfo> plans = new ArrayList<>();
    public float[] points;
    public int[] state = new int[1];
    public int uiState = SlamUIState.UI_STATE_UNKNOWN;


    public static final class SlamUIState {
        public static final int UI_STATE_UNKNOWN = -1;
        public static final int UI_STATE_INIT = 0;
        public static final int UI_STATE_TRACKING = 1;
        public static final int UI_STATE_LOST = 2;
        public static final int UI_STATE_UNSUPPORTED = 3;
    }

    /**
     * These codes overlap SlamUIState numerically with different meanings: 2 is TRACKING here but
     * LOST there, so the two must not be mixed.
     */
    public static final class SlamState {
        public static final int STATE_UNKNOWN = -1;
        public static final int STATE_NO_IMAGE = 0;
        public static final int STATE_NOT_STARTED = 1;
        public static final int STATE_TRACKING = 2;
        public static final int STATE_LOST = 3;
    }

    @NonNull
    @Override
    public SlamInfo clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly. Each list is rebuilt and each array cloned, but the
        // MarkerInfo, FailedInfo and PlaneInfo elements themselves stay shared.
        SlamInfo slamInfo = (SlamInfo) super.clone();
        slamInfo.markers = new ArrayList<>();
        slamInfo.markers.addAll(markers);
        slamInfo.failedMarkers = new ArrayList<>();
        slamInfo.failedMarkers.addAll(failedMarkers);
        slamInfo.plans = new ArrayList<>();
        slamInfo.plans.addAll(plans);
        // points may be null; the copy then keeps null.
        if (points != null) {
            slamInfo.points = points.clone();
        }
        slamInfo.mvMatrix = mvMatrix.clone();
        slamInfo.projectMatrix = projectMatrix.clone();
        slamInfo.state = state.clone();
        return slamInfo;
    }
}
