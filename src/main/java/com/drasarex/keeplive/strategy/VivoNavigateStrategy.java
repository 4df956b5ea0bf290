/*
 * Vivo strategy. It gives two auto-start targets, one power-saving target and one general-settings
 * target, plus the Vivo tip string. NavigateStrategy also singles out Vivo devices when a
 * save-power open fails.
 */
package com.drasarex.keeplive.strategy;

import android.content.Context;
import android.util.Pair;

import com.cysavan.miriren.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class VivoNavigateStrategy extends NavigateStrategy {

    /**
     * Two candidates, kept in list order, for PermissionInternalUtils to check and open.
     */
    public static final List<Pair<String, String>> autoStartList = Arrays.asList(
            Pair.create("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"),
            Pair.create("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity"));


    /**
     * If this target fails on API 23 and above, openSavePower opens the main settings screen on
     * Vivo devices.
     */
    public static final List<Pair<String, String>> savePowerList = Collections.singletonList(Pair.create
            ("com.iqoo.powersaving", "com.iqoo.powersaving.PowerSavingManagerActivity"));


    /**
     * Because this list is not empty, openSettingList tries this screen before falling back to app
     * details.
     */
    public static final List<Pair<String, String>> settingList = Collections.singletonList(Pair.create
            ("com.iqoo.secure", "com.iqoo.secure.MainActivity"));

    public VivoNavigateStrategy(Context context) {
        super(context);
    }

    @Override
    public int startTipId() {
        return R.string.auto_start_tip_vivo;
    }

    @Override
    public List<Pair<String, String>> autoStartList() {
        return autoStartList;
    }

    @Override
    public List<Pair<String, String>> settingList() {
        return settingList;
    }

    @Override
    public List<Pair<String, String>> savePowerList() {
        return savePowerList;
    }
}
