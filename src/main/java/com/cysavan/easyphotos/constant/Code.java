/*
 * Request codes, 11 through 16, each distinct, so a result handler can tell camera, permission,
 * preview, settings and puzzle returns apart.
 */
package com.cysavan.easyphotos.constant;

public class Code {
    public static final int REQUEST_CAMERA = 11;
    public static final int REQUEST_PERMISSION = 12;
    public static final int REQUEST_PREVIEW_ACTIVITY = 13;
    public static final int REQUEST_SETTING_APP_DETAILS = 14;
    public static final int REQUEST_PUZZLE = 15;
    public static final int REQUEST_PUZZLE_SELECTOR = 16;
}
