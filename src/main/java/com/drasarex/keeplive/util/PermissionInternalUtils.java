package com.drasarex.keeplive.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import java.util.List;

/**
 * Opens the vendor screens that the strategies list as package and activity class name pairs.
 */
public final class PermissionInternalUtils {

    private PermissionInternalUtils() {}

    private static Intent intentOf(Context context, Pair<String, String> screen) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(screen.first, screen.second));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * True when at least one of the listed screens is installed on this device.
     */
    public static boolean isAvailable(Context context, List<Pair<String, String>> screens) {
        for (Pair<String, String> screen : screens) {
            if (resolves(context, intentOf(context, screen))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the first listed screen that is installed; false when none is, or none could start.
     */
    public static boolean openQuickSettings(Context context, List<Pair<String, String>> screens) {
        for (Pair<String, String> screen : screens) {
            if (start(context, intentOf(context, screen))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like openQuickSettings, for screens that show one app's settings: they are told this app's
     * package.
     */
    public static boolean openSettings(Context context, List<Pair<String, String>> screens) {
        for (Pair<String, String> screen : screens) {
            Intent intent = intentOf(context, screen);
            intent.putExtra("packageName", context.getPackageName());
            intent.putExtra("package_name", context.getPackageName());
            if (start(context, intent)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The vendors' packages are declared under <queries> in the manifest, so they resolve here
     * when installed.
     */
    private static boolean resolves(Context context, Intent intent) {
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    private static boolean start(Context context, Intent intent) {
        if (!resolves(context, intent)) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception ignore) {
            return false;
        }
    }
}
