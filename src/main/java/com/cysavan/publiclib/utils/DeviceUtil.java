package com.cysavan.publiclib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.WindowManager;

public final class DeviceUtil {

    /** Recording needs at least this much free space on the storage that holds the app's files. */
    private static final long MIN_FREE_DISK_BYTES = 500L * 1024 * 1024;

    private DeviceUtil() {
    }

    public static int dip2px(float dp) {
        return DensityUtil.dp2px(LeiaBoxUtils.getContext(), dp);
    }

    /** A USB video class (UVC) device: one of its interfaces has the video class. */
    public static boolean isUVC(UsbDevice device) {
        if (device == null) {
            return false;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO) {
                return true;
            }
        }
        return false;
    }

    /** The product name the device reports, or its device path when it reports none. */
    public static String usbDeviceName(UsbDevice device) {
        if (device == null) {
            return "";
        }
        String name = device.getProductName();
        return name != null ? name : device.getDeviceName();
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /** enable: hide the status bar (full screen); otherwise show it. */
    public static void switchStatusBar(Activity activity, boolean enable) {
        if (activity == null) {
            return;
        }
        if (enable) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Sets the app's "android.max_aspect" meta-data, so a tall screen is used in full. */
    public static void setMaxAspect(Context context, String maxAspect) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                info.metaData = new Bundle();
            }
            info.metaData.putString("android.max_aspect", maxAspect);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** The scheme url opens an activity of this app. */
    public static boolean schemeValid(Context context, String scheme) {
        if (scheme == null || scheme.isEmpty()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme)).setPackage(context.getPackageName());
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** Enough free space left for a recording. */
    public static boolean checkDiskSize() {
        java.io.File dir = LeiaBoxUtils.getContext().getExternalFilesDir(null);
        if (dir == null) {
            dir = Environment.getDataDirectory();
        }
        return new StatFs(dir.getPath()).getAvailableBytes() >= MIN_FREE_DISK_BYTES;
    }
}
