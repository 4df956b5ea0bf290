/*
 * Sizes video tiles on an equal grid: the tile count picks a divisor from 1 to 5, and both the
 * available width and height are divided by it. Unlike LayoutCalculator, it has no special
 * alignment cases. Every tile sits in a container of its own size, and both steps log their inputs
 * and results.
 */
package com.cysavan.presentation.utils;

import android.annotation.SuppressLint;
import android.widget.RelativeLayout;

import androidx.annotation.IntDef;

import com.miriren.common.utils.XLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VideoLayoutCalculator {
    private static final String TAG = "VideoLayoutTAG";

    /**
     * These constants are private, so outside callers can only pass back a value from
     * getLayoutTypeHeadDown or a raw int.
     */
    private static final int TYPE_FULL = 0;
    private static final int TYPE_HALF = 1;
    private static final int TYPE_THIRD = 2;
    private static final int TYPE_FOURTH = 3;
    private static final int TYPE_FIFTH = 4;


    @IntDef({
            TYPE_FULL,
            TYPE_HALF,
            TYPE_THIRD,
            TYPE_FOURTH,
            TYPE_FIFTH
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface LayoutType { }

    /**
     * 共计25个位置 第一个参数为size，第二个参数为position。
     */
    public static int getLayoutTypeHeadDown(int size, int position) {
        // Picks the smallest square grid whose cell count holds size. For example, 10 tiles exceed
        // 3x3 = 9 but fit 4x4 = 16, so the result is TYPE_FOURTH. The position is only logged.
        // Counts above 25 still get the 5x5 type, and counts of 0 or below get TYPE_HALF.
        @LayoutType int type;
        if (size == 1) {
            //rect is 100% * 100%
            type = TYPE_FULL;
        } else if (size <= 4) {
            //rect is 50% * 50%
            type = TYPE_HALF;
        } else if (size <= 9) {
            //rect is 33% * 33%
            type = TYPE_THIRD;
        } else if (size <= 16) {
            //rect is 25% * 25%
            type = TYPE_FOURTH;
        } else {
            //rect is 20% * 20%
            type = TYPE_FIFTH;
        }
        XLog.i(TAG, "getLayoutTypeHeadDown size=%s, position=%s, type=%s", size, position, type);
        return type;
    }

    @SuppressLint("SwitchIntDef")
    public static LayoutRect getLayoutRect(int maxWidth, int maxHeight, @LayoutType int layoutType) {
        // Divides width and height by the grid divisor with integer truncation; for example,
        // 1080x1920 with TYPE_FIFTH gives 216x384.
        int videoHeight = maxHeight;
        int videoWidth = maxWidth;
        int parentWidth;
        int parentHeight;
        // Every rect uses the vertical-centre rule, whatever its type.
        int videoRectRule = RelativeLayout.CENTER_VERTICAL;
        switch (layoutType) {
            case TYPE_FULL:
                break;
            case TYPE_HALF:
                videoWidth /= 2;
                videoHeight /= 2;
                break;
            case TYPE_THIRD:
                videoWidth /= 3;
                videoHeight /= 3;
                break;
            case TYPE_FOURTH:
                videoWidth /= 4;
                videoHeight /= 4;
                break;
            case TYPE_FIFTH:
                videoWidth /= 5;
                videoHeight /= 5;
                break;
            // Unknown types keep the full size.
            default:
                break;
        }
        // The container here always equals the tile size.
        parentWidth = videoWidth;
        parentHeight = videoHeight;
        XLog.d(TAG, "getLayoutRect layoutType=%s, parentWidth=%s, parentHeight=%s, videoHeight=%s, videoWidth=%s",
                layoutType, parentWidth, parentHeight, videoHeight, videoWidth);
        return new LayoutRect(parentWidth, parentHeight,
                videoWidth, videoHeight, videoRectRule);
    }

    /**
     * A separate type from LayoutCalculator.LayoutRect with the same fields, so a value of one
     * cannot be passed where the other is expected.
     */
    public static class LayoutRect {
        public int parentWidth;
        public int parentHeight;
        public int videoWidth;
        public int videoHeight;
        public int videoRectRule;

        LayoutRect(int parentWidth, int parentHeight,
                   int videoWidth, int videoHeight, int videoRectRule) {
            this.parentWidth = parentWidth;
            this.parentHeight = parentHeight;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoRectRule = videoRectRule;
        }
    }
}
