package com.cysavan.publiclib.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored settings (SharedPreferences "setting_shared"): call resolution, flash light, USB camera,
 * smart device, CBR, the login flag and the first-run flag.
 */
public final class SettingShared {

    private static final String NAME = "setting_shared";
    private static final String KEY_FIRST = "is_first";
    private static final String KEY_LOGIN = "ps_is_login";
    private static final String KEY_CALL_RESOLUTION = "call_resolution";
    private static final String KEY_FLASH_LIGHT = "enable_flash_light";
    private static final String KEY_USB_CAMERA = "enable_usb_camera";
    private static final String KEY_SMART_DEVICE = "enable_smart_device";
    private static final String KEY_CBR = "enable_cbr";

    /** 0, 1 or 2 (low, standard, high); 1 unless set. */
    private static final int DEFAULT_CALL_RESOLUTION = 1;

    private SettingShared() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** True only the first time it is asked after the app's data was cleared. */
    public static synchronized boolean isFirst(Context context) {
        boolean first = prefs(context).getBoolean(KEY_FIRST, true);
        if (first) {
            prefs(context).edit().putBoolean(KEY_FIRST, false).apply();
        }
        return first;
    }

    public static boolean psIsLogin(Context context) {
        return prefs(context).getBoolean(KEY_LOGIN, false);
    }

    public static void setIsLogin(Context context, boolean login) {
        prefs(context).edit().putBoolean(KEY_LOGIN, login).apply();
    }

    public static int getCallResolution(Context context) {
        return prefs(context).getInt(KEY_CALL_RESOLUTION, DEFAULT_CALL_RESOLUTION);
    }

    public static void setCallResolution(Context context, int resolution) {
        prefs(context).edit().putInt(KEY_CALL_RESOLUTION, resolution).apply();
    }

    public static boolean isEnableFlashLight(Context context) {
        return prefs(context).getBoolean(KEY_FLASH_LIGHT, false);
    }

    public static void setEnableFlashLight(Context context, boolean enable) {
        prefs(context).edit().putBoolean(KEY_FLASH_LIGHT, enable).apply();
    }

    public static boolean isEnableUSBCamera(Context context) {
        return prefs(context).getBoolean(KEY_USB_CAMERA, true);
    }

    public static boolean isEnableSmartDevice(Context context) {
        return prefs(context).getBoolean(KEY_SMART_DEVICE, true);
    }

    public static boolean isEnableCBR(Context context) {
        return prefs(context).getBoolean(KEY_CBR, false);
    }
}
