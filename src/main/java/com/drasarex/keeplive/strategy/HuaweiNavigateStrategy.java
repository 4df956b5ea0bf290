/*
 * Supplies fixed tables of Android components, each a Pair of package name and activity class
 * name, for three kinds of screen (auto-start, general settings, power saving), plus a string
 * resource id for the auto-start tip; each list getter returns the matching public static list.
 */
package com.drasarex.keeplive.strategy;

import android.content.Context;
import android.util.Pair;

import com.cysavan.miriren.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HuaweiNavigateStrategy extends NavigateStrategy {

    /**
     * Two candidate auto-start screens in one package; Arrays.asList gives a fixed-size list, so
     * adding or removing throws.
     */
    public static final List<Pair<String, String>> autoStartList = Arrays.asList(
            Pair.create("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            Pair.create("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity"));

    public static final List<Pair<String, String>> settingList = Collections.singletonList(
            Pair.create("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));

    public static final List<Pair<String, String>> savePowerList = Collections.singletonList(
            Pair.create("com.huawei.systemmanager", "com.huawei.systemmanager.power.ui.HwPowerManagerActivity"));

    public HuaweiNavigateStrategy(Context context) {
        super(context);
    }

    @Override
    public int startTipId() {
        return R.string.auto_start_tip_huawei;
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
