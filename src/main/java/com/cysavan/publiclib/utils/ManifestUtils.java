package com.cysavan.publiclib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class ManifestUtils {

    private ManifestUtils() {
    }

    /** The app's versionName, "" when it has none. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
