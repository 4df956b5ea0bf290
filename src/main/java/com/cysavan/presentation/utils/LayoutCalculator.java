/*
 * Maps a tile count and a tile index to a layout type. It then turns that type, plus the available
 * width and height, into tile and container sizes and a RelativeLayout alignment rule. The two
 * mapping tables, head-up and head-down, put the specially aligned tiles at different indexes for
 * the same count. The count decides whether tiles take a half, a third or a quarter of the space.
 * The special tiles sit in wider containers and are aligned left, right or centre within them.
 */
package com.cysavan.presentation.utils;

import android.widget.RelativeLayout;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LayoutCalculator {

    /**
     * LayoutType
     */
    public static final int TYPE_FULL = 0;

    /**
     * 对半
     */
    public static final int TYPE_HALF = 1;

    /**
     * 对半居中
     */
    public static final int TYPE_HALF_CENTER = 2;

    /**
     * 三等分
     */
    public static final int TYPE_THIRD = 3;

    /**
     * 三等分的左边
     */
    public static final int TYPE_THIRD_LEFT = 4;

    /**
     * 三等分的中间
     */
    public static final int TYPE_THIRD_CENTER = 5;

    /**
     * 三等分的右边
     */
    public static final int TYPE_THIRD_RIGHT = 6;

    /**
     * 四等分
     */
    public static final int TYPE_QUART = 7;

    /**
     * 四等分的第2位
     */
    public static final int TYPE_QUART_HALF_LEFT = 8;

    /**
     * 四等分的第3位
     */
    public static final int TYPE_QUART_HALF_RIGHT = 9;

    /**
     * 四等分的第2位的第1个
     */
    public static final int TYPE_QUART_LEFT = 10;

    /**
     * 四等分的第2位 的第2个 和 第3位 的第2个
     */
    public static final int TYPE_QUART_CENTER = 11;

    /**
     * 四等分的第2位的第3个
     */
    public static final int TYPE_QUART_RIGHT = 12;

    /**
     * 四等分 且 第四位居中
     */
    public static final int TYPE_QUART_FULL_CENTER = 13;

    /**
     * SOURCE retention makes this a lint-only check. At run time any int can be passed, and
     * unknown values reach the default case of getLayoutRect.
     */
    @IntDef({
            TYPE_FULL,
            TYPE_HALF,
            TYPE_HALF_CENTER,
            TYPE_THIRD,
            TYPE_THIRD_LEFT,
            TYPE_THIRD_CENTER,
            TYPE_THIRD_RIGHT,
            TYPE_QUART,
            TYPE_QUART_HALF_LEFT,
            TYPE_QUART_HALF_RIGHT,
            TYPE_QUART_LEFT,    // 先求得 第2位的 第1个
            TYPE_QUART_CENTER,  // 第2位的 第2个 和 第3位 的第2个
            TYPE_QUART_RIGHT,   // 最后求得 第2位的第3个
            TYPE_QUART_FULL_CENTER // 第四位的布局
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface LayoutType { }

    /**
     * 共计13个位置
     */
    public static int getLayoutTypeHeadUp(int size, int position) {
        // Head-up table: a count of 1 is full, 2 is halves, 3 to 9 are thirds and 10 or more are
        // quarters. Counts of 0 or below also land on TYPE_HALF. Only the listed indexes for sizes
        // 4, 5, 7, 8, 10, 11, 13, 14 and 15 get a special type; every other index keeps the base
        // type.
        @LayoutType int type = LayoutCalculator.TYPE_FULL;
        if (size < 3) {
            type = size == 1 ? LayoutCalculator.TYPE_FULL : LayoutCalculator.TYPE_HALF;
        } else if (size == 3) {
            // Three tiles stay plain thirds here, whereas the head-down table uses halves for
            // three.
            type = LayoutCalculator.TYPE_THIRD;
        } else if (size == 4) {
            // 4 => 331
            type = LayoutCalculator.TYPE_THIRD;
            // With four tiles, index 0 becomes a third centred in a full-width container, and the
            // other three are plain thirds.
            if (position == 0) {
                type = LayoutCalculator.TYPE_THIRD_CENTER;
            }
        } else if (size < 5) {
            type = size == 3 && position == 0 ?
                    LayoutCalculator.TYPE_HALF_CENTER :
                    LayoutCalculator.TYPE_HALF;
        } else if (size < 10) {
            type = LayoutCalculator.TYPE_THIRD;
            // Worked case for size 5: index 0 is TYPE_THIRD_LEFT, index 3 is TYPE_THIRD_RIGHT, and
            // indexes 1, 2 and 4 stay TYPE_THIRD.
            if (size == 5) {
                if (position == 0) {     // 5 => 221
                    type = LayoutCalculator.TYPE_THIRD_LEFT;
                } else if (position == 3) { // 5 => 122
                    type = LayoutCalculator.TYPE_THIRD_RIGHT;
                }
            } else if (size == 7 && position == 0) {   // 7 => 331
                type = LayoutCalculator.TYPE_THIRD_CENTER;
            } else if (size == 8) {
                if (position == 0) { // 8 => 2221
                    type = LayoutCalculator.TYPE_THIRD_LEFT;
                } else if (position == 5) { // 8 => 1222
                    type = LayoutCalculator.TYPE_THIRD_RIGHT;
                }
            }
        } else {
            // Positions are not range-checked. For size 12, and for 16 or more, every index is a
            // plain quarter.
            type = LayoutCalculator.TYPE_QUART;
            if (size == 10) {
                if (position == 0) {    //10 => 2441
                    type = LayoutCalculator.TYPE_QUART_HALF_LEFT;
                } else if (position == 5) { // 10 => 1444
                    type = LayoutCalculator.TYPE_QUART_HALF_RIGHT;
                }
            } else if (size == 11) {
                // Size 11 marks three indexes, 0, 5 and 8, with the left, centre and right quarter
                // variants.
                if (position == 0) { //11 => 2441
                    type = LayoutCalculator.TYPE_QUART_LEFT;
                } else if (position == 5) { //11 => 1442
                    type = LayoutCalculator.TYPE_QUART_CENTER;
                } else if (position == 8) { //11 => 1441
                    type = LayoutCalculator.TYPE_QUART_RIGHT;
                }
            } else if (size == 13 && position == 0) { //13 => 331
                type = LayoutCalculator.TYPE_QUART_FULL_CENTER;
            } else if (size == 14) {
                if (position == 0) {    //14 => 2441  // 第2位居左
                    type = LayoutCalculator.TYPE_QUART_HALF_LEFT;
                } else if (position == 7) { // 14 => 1444  // 第3位居右
                    type = LayoutCalculator.TYPE_QUART_HALF_RIGHT;
                }
            } else if (size == 15) {
                if (position == 0) { //15 => 2441    // 第2位的最左边
                    type = LayoutCalculator.TYPE_QUART_LEFT;
                } else if (position == 7) { //15 => 1442    //第2位的中间
                    type = LayoutCalculator.TYPE_QUART_CENTER;
                } else if (position == 11) { //15 => 1441   // 第2位的最右边
                    type = LayoutCalculator.TYPE_QUART_RIGHT;
                }
            }
        }
        return type;
    }

    /**
     * 共计13个位置
     */
    public static int getLayoutTypeHeadDown(int size, int position) {
        // Head-down table: same base types as head-up, except that 3 and 4 tiles use halves. The
        // special indexes are also shifted; for example, size 5 marks indexes 1 and 3, and size 13
        // marks index 3 instead of 0.
        @LayoutType int type = LayoutCalculator.TYPE_FULL;
        if (size < 3) {
            type = size == 1 ? LayoutCalculator.TYPE_FULL : LayoutCalculator.TYPE_HALF;
        } else if (size < 5) {
            // With three tiles, index 1 is a half centred in a full-width container and indexes 0
            // and 2 are plain halves. Four tiles are all plain halves.
            type = size == 3 && position == 1 ? LayoutCalculator.TYPE_HALF_CENTER : LayoutCalculator.TYPE_HALF;
        } else if (size < 10) {
            type = LayoutCalculator.TYPE_THIRD;
            if (size == 5) {
                if (position == 1) {        //5 => 212
                    type = LayoutCalculator.TYPE_THIRD_LEFT;
                } else if (position == 3) { //5 => 122
                    type = LayoutCalculator.TYPE_THIRD_RIGHT;
                }
            } else if (size == 7 && position == 2) {    // 7 => 313
                type = LayoutCalculator.TYPE_THIRD_CENTER;
            } else if (size == 8) {     // 8 => 2212     1222
                if (position == 2) {
                    type = LayoutCalculator.TYPE_THIRD_LEFT;
                } else if (position == 5) {
                    type = LayoutCalculator.TYPE_THIRD_RIGHT;
                }
            }
        } else {
            type = LayoutCalculator.TYPE_QUART;
            if (size == 10) {
                if (position == 2) {    //10 => 2441
                    type = LayoutCalculator.TYPE_QUART_HALF_LEFT;
                } else if (position == 7) { // 10 => 1444
                    type = LayoutCalculator.TYPE_QUART_HALF_RIGHT;
                }
            } else if (size == 11) {
                // Size 11 uses the same indexes 5 and 8 as head-up; only the left variant moves,
                // from index 0 to 2.
                if (position == 2) { //11 => 2441
                    type = LayoutCalculator.TYPE_QUART_LEFT;
                } else if (position == 5) { //11 => 1442
                    type = LayoutCalculator.TYPE_QUART_CENTER;
                } else if (position == 8) { //11 => 1441
                    type = LayoutCalculator.TYPE_QUART_RIGHT;
                }
            } else if (size == 13 && position == 3) { //13 => 313
                type = LayoutCalculator.TYPE_QUART_FULL_CENTER;
            } else if (size == 14) {
                if (position == 3) {    //14 => 2441
                    type = LayoutCalculator.TYPE_QUART_HALF_LEFT;
                } else if (position == 10) { // 14 => 1444
                    type = LayoutCalculator.TYPE_QUART_HALF_RIGHT;
                }
            } else if (size == 15) {
                if (position == 3) {    //15 => 2441
                    type = LayoutCalculator.TYPE_QUART_LEFT;
                } else if (position == 7) { //15 => 1442
                    type = LayoutCalculator.TYPE_QUART_CENTER;
                } else if (position == 11) { //15 => 1441
                    type = LayoutCalculator.TYPE_QUART_RIGHT;
                }
            }
        }
        return type;
    }

    /**
     * Passes false for the 16:9 flag, which changes only the TYPE_FULL result; every other type
     * gives the same rect as getLayoutRect.
     */
    public static LayoutRect getSquareLayoutRect(int maxWidth, int maxHeight, @LayoutType int layoutType) {
        return getLayoutRect(maxWidth, maxHeight, layoutType, false);
    }

    /**
     * Treats the screen as 16:9, so TYPE_FULL keeps the whole width and height.
     */
    public static LayoutRect getLayoutRect(int maxWidth, int maxHeight, @LayoutType int layoutType) {
        return getLayoutRect(maxWidth, maxHeight, layoutType, true);
    }

    public static LayoutRect getLayoutRect(int maxWidth, int maxHeight,
                                            @LayoutType int layoutType, boolean is16To9Screen) {
        // Tile size is the available size divided by the grid count with integer truncation, e.g.
        // 1000 / 3 = 333. The container width starts as the whole width and the rule starts as
        // centred, and each case narrows them as needed.
        int videoHeight = maxHeight;
        int videoWidth = maxWidth;
        int parentWidth = maxWidth;
        int parentHeight;
        int videoRectRule = RelativeLayout.CENTER_IN_PARENT;
        switch (layoutType) {
            case TYPE_FULL:
                // Only this case reads the flag: when it is false, a single tile gets half the
                // width and height, so 1080x1920 becomes 540x960.
                videoWidth /= is16To9Screen ? 1 : 2;
                videoHeight /= is16To9Screen ? 1 : 2;
                parentWidth = videoWidth;
                break;
            case TYPE_HALF:
                videoWidth /= 2;
                videoHeight /= 2;
                parentWidth = videoWidth;
                break;
            // Centred variants keep the full-width container and centre the smaller tile in it, so
            // the tile sits alone on its row.
            case TYPE_HALF_CENTER:
                videoWidth /= 2;
                videoHeight /= 2;
                break;
            case TYPE_THIRD:
                videoWidth /= 3;
                videoHeight /= 3;
                parentWidth = videoWidth;
                break;
            case TYPE_THIRD_CENTER:
                videoWidth /= 3;
                videoHeight /= 3;
                break;
            // Left variant: the container is half the width and the tile hugs its right edge. For
            // 1080 wide, that gives a 540 container with a 360 tile at its right.
            case TYPE_THIRD_LEFT:
                videoWidth /= 3;
                videoHeight /= 3;
                parentWidth = maxWidth / 2;
                videoRectRule = RelativeLayout.ALIGN_PARENT_RIGHT;
                break;
            // Mirror of the left variant: the tile hugs the left edge of the half-width container.
            case TYPE_THIRD_RIGHT:
                videoWidth /= 3;
                videoHeight /= 3;
                parentWidth = maxWidth / 2;
                videoRectRule = RelativeLayout.ALIGN_PARENT_LEFT;
                break;
            case TYPE_QUART:
                videoWidth /= 4;
                videoHeight /= 4;
                parentWidth = videoWidth;
                break;
            case TYPE_QUART_HALF_LEFT:
                videoWidth /= 4;
                videoHeight /= 4;
                parentWidth = maxWidth / 2;
                videoRectRule = RelativeLayout.ALIGN_PARENT_RIGHT;
                break;
            case TYPE_QUART_HALF_RIGHT:
                videoWidth /= 4;
                videoHeight /= 4;
                parentWidth = maxWidth / 2;
                videoRectRule = RelativeLayout.ALIGN_PARENT_LEFT;
                break;
            // The container takes half of the width left after one tile. For 1080 wide, the tile
            // is 270 and the container is (1080 - 270) / 2 = 405, with the tile aligned right.
            case TYPE_QUART_LEFT:
                videoWidth /= 4;
                videoHeight /= 4;
                parentWidth = (maxWidth - videoWidth) / 2;
                videoRectRule = RelativeLayout.ALIGN_PARENT_RIGHT;
                break;
            // Produces exactly the same rect as TYPE_QUART.
            case TYPE_QUART_CENTER:
                videoWidth /= 4;
                videoHeight /= 4;
                parentWidth = videoWidth;
                break;
            case TYPE_QUART_RIGHT:
                videoWidth /= 4;
                videoHeight /= 4;
                parentWidth = (maxWidth - videoWidth) / 2;
                videoRectRule = RelativeLayout.ALIGN_PARENT_LEFT;
                break;
            // The container spans the full width, with the quarter tile centred in it.
            case TYPE_QUART_FULL_CENTER:
                videoWidth /= 4;
                videoHeight /= 4;
                parentWidth = maxWidth;
                break;
            // Unknown types keep the full size, the full-width container and the centre rule.
            default:
                break;
        }
        // Container height always equals tile height, so each container is exactly one tile row
        // tall.
        parentHeight = videoHeight;
        return new LayoutRect(parentWidth, parentHeight,
                videoWidth, videoHeight, videoRectRule);
    }

    /**
     * Mutable result holder. videoRectRule carries one RelativeLayout rule constant for placing
     * the tile inside its container.
     */
    public static class LayoutRect {
        public int parentWidth;
        public int parentHeight;
        public int videoWidth;
        public int videoHeight;
        public int videoRectRule;

        /**
         * Package-private, so only code in this package creates instances.
         */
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
