/*
 * Supplies the NavigateStrategy base class with this vendor's screen lists and tip string id as
 * package and activity class name pairs. The getters hand out the same static lists to every
 * instance, and an empty list makes the PermissionInternalUtils checks return false.
 */
package com.drasarex.keeplive.strategy;

import android.content.Context;
import android.util.Pair;

import com.cysavan.miriren.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SamsungNavigateStrategy extends NavigateStrategy {

    /**
     * Tried in order: the first entry that resolves on the device is opened, and the second is
     * used only when the first is absent or fails to start.
     */
    public static final List<Pair<String, String>> autoStartList = Arrays.asList(
            Pair.create("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity"),
            Pair.create("com.samsung.android.sm", "com.samsung.android.sm.ui.ram.AutoRunActivity"));

    /**
     * Empty, so opening this group finds nothing and returns false.
     */
    public static final List<Pair<String, String>> settingList = Collections.emptyList();

    /**
     * Two battery screens under different packages, so both package variants are covered.
     */
    public static final List<Pair<String, String>> savePowerList = Arrays.asList(
            Pair.create("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"),
            Pair.create("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.battery.BatteryActivity"));

    public SamsungNavigateStrategy(Context context) {
        super(context);
    }

    @Override
    public int startTipId() {
        return R.string.auto_start_tip_samsung;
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
