/*
 * Maps the device's Build.BRAND (or, for Xiaomi, Build.MANUFACTURER) onto ManufacturerType and
 * answers brand questions from that mapping. Each helper calls phoneType again, so every call
 * re-reads Build and writes a log line; nothing is cached.
 */
package com.drasarex.keeplive.util;

import android.os.Build;
import android.util.Log;

import com.drasarex.keeplive.type.ManufacturerType;

import java.util.Arrays;
import java.util.List;

public final class ManufacturerUtils {

    private ManufacturerUtils() {}

    /**
     * Checks brands case-insensitively in a fixed order and returns the first match; Huawei and
     * HONOR both map to HUAWEI, and an unmatched or null brand falls through to OTHERS because
     * equalsIgnoreCase returns false for null.
     */
    public static ManufacturerType phoneType() {
        String brand = Build.BRAND;
        Log.i("11111", "brand:"+brand);
        if ("Huawei".equalsIgnoreCase(brand) || "HONOR".equalsIgnoreCase(brand)) {
            return ManufacturerType.HUAWEI;
        } else if ("vivo".equalsIgnoreCase(brand)) {
            return ManufacturerType.VIVO;
        } else if ("OPPO".equalsIgnoreCase(brand)) {
            return ManufacturerType.OPPO;
        } else if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return ManufacturerType.XIAOMI;
        } else if ("Meizu".equalsIgnoreCase(brand)) {
            return ManufacturerType.MEIZU;
        } else if ("samsung".equalsIgnoreCase(brand)) {
            return ManufacturerType.SAMSUNG;
        } else if ("smartisan".equalsIgnoreCase(brand)) {
            return ManufacturerType.SMARTISAN;
        } else if ("LeEco".equalsIgnoreCase(brand)) {
            return ManufacturerType.LETV;
        } else if ("Lenovo".equalsIgnoreCase(brand)) {
            return ManufacturerType.LENOVO;
        } else if ("Coolpad".equalsIgnoreCase(brand)) {
            return ManufacturerType.COOLPAD;
        } else if ("ZTE".equalsIgnoreCase(brand)) {
            return ManufacturerType.ZTE;
        } else if ("OnePlus".equalsIgnoreCase(brand)) {
            return ManufacturerType.ONEPLUS;
        } else if ("Realme".equalsIgnoreCase(brand)) {
            return ManufacturerType.REALME;
        }
        return ManufacturerType.OTHERS;

    }

    public static boolean isHuawei() {
        return ManufacturerType.HUAWEI == phoneType();
    }

    public static boolean isXiaoMi() {
        return phoneType() == ManufacturerType.XIAOMI;
    }

    public static boolean isOppo() {
        return phoneType().equals(ManufacturerType.OPPO);
    }

    public static boolean unSupportPhone() {
        return false;

    }

    public static boolean isViVo() {
        return phoneType() == ManufacturerType.VIVO;
    }

    public static boolean isOnePlus() {
        return phoneType() == ManufacturerType.ONEPLUS;
    }

    /**
     * Returns true for every type except OPPO, HUAWEI, MEIZU and ONEPLUS; for example a ZTE phone
     * gives true and a Meizu phone gives false.
     */
    public static boolean hasBackgroundRunning() {
        List<ManufacturerType> runningPhones = Arrays.asList(ManufacturerType.OPPO, ManufacturerType.HUAWEI, ManufacturerType.MEIZU, ManufacturerType.ONEPLUS);
        return !runningPhones.contains(phoneType());
    }
}
