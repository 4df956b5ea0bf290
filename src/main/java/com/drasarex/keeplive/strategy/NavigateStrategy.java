/*
 * Base class for per-manufacturer navigation to system settings screens. Each subclass supplies
 * three lists of component pairs, for auto-start, general settings and power saving, and can
 * override the tip string id. The base class turns those lists into availability checks and open
 * actions through PermissionInternalUtils. When an open fails, it falls back to the app's details
 * screen or the main settings screen. Each open method returns whether an activity was started.
 */
package com.drasarex.keeplive.strategy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Pair;

import com.drasarex.keeplive.util.AppUtil;
import com.drasarex.keeplive.util.ManufacturerUtils;
import com.drasarex.keeplive.util.PermissionInternalUtils;
import com.cysavan.miriren.R;

import java.util.List;

public abstract class NavigateStrategy {

    /**
     * Used to read strings, to get the package name and to start activities.
     */
    public final Context context;

    public NavigateStrategy(Context context) {
        this.context = context;
    }

    public String startTip() {
        // The resource from startTipId is used as a format template with the app name as its only
        // argument. For example, a template of "Allow %s to start" with the app name "Demo" gives
        // "Allow Demo to start".
        return String.format(context.getString(startTipId()), AppUtil.getAppName(context));
    }

    public int startTipId() {
        return R.string.auto_start_tip_default;
    }

    public abstract List<Pair<String, String>> autoStartList();

    public abstract List<Pair<String, String>> settingList();

    public abstract List<Pair<String, String>> savePowerList();

    public boolean supportQuickSetting() {
        // True when either auto-start or save-power navigation is available.
        return hasAutoStartMode() || hasSavePowerMode();
    }

    public boolean hasAutoStartMode() {
        return PermissionInternalUtils.isAvailable(context, autoStartList());
    }

    public boolean hasSavePowerMode() {
        // True on API 23 and above even when no list entry is available, which matches the
        // fallback in openSavePower.
        return PermissionInternalUtils.isAvailable(context, savePowerList()) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Final, so every strategy uses the same details screen. Any exception from startActivity,
     * such as a missing activity, yields false.
     */
    public final boolean openSettingsDetail() {
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            if (!(context instanceof Activity)) {
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK. setFlags replaces any other intent flags.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception ignore) {
            return false;
        }
    }

    public final boolean openAndroidSettings() {
        try {
            Intent intent = new Intent("android.settings.SETTINGS");
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception ignore) {
            return false;
        }
    }

    public boolean openAutoStart() {
        return PermissionInternalUtils.openQuickSettings(context, autoStartList());
    }

    public boolean openSettingList() {
        // If no setting list. Open Settings detail.
        if (settingList().isEmpty()) {
            return openSettingsDetail();
        }
        // If no entry in the list can be opened, the method falls back to the app details screen.
        if (PermissionInternalUtils.openSettings(context, settingList())) {
            return true;
        }
        return openSettingsDetail();
    }

    public boolean openSavePower() {
        // Trace: a failed open below API 23 returns false. On API 23 and above, Vivo devices open
        // the main settings screen and all other devices open the app details screen.
        boolean openSuccess = PermissionInternalUtils.openQuickSettings(context, savePowerList());
        if (!openSuccess && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ManufacturerUtils.isViVo()) {
                return openAndroidSettings();
            }
            return openSettingsDetail();
        }
        return openSuccess;
    }
}
