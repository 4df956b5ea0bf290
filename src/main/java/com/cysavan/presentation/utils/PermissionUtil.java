package com.cysavan.presentation.utils;

import android.Manifest;

/** The runtime permissions that the call and recording screens ask for. */
public final class PermissionUtil {
    public static final String[] cameraPermission = {Manifest.permission.CAMERA};
    public static final String[] recordAudioPermission = {Manifest.permission.RECORD_AUDIO};
    /** Recording before Android 13: camera, microphone and the shared storage the video goes to. */
    public static final String[] recordPermission = {Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE};
    /** Recording on Android 13 and later, where storage access is asked per media kind. */
    public static final String[] record33Permission = {Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_VIDEO};

    private PermissionUtil() {
    }

    public static String[] getCameraPermission() {
        return cameraPermission;
    }

    public static String[] getRecordAudioPermission() {
        return recordAudioPermission;
    }
}
