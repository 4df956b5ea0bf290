/*
 * Coolpad strategy. It gives one auto-start screen target and the Coolpad tip string. Its setting
 * and power-saving lists are empty, so those actions fall back to the NavigateStrategy defaults.
 */
package com.drasarex.keeplive.strategy;

import android.content.Context;
import android.util.Pair;

import com.cysavan.miriren.R;

import java.util.Collections;
import java.util.List;

public class CoolpadNavigateStrategy extends NavigateStrategy {

    /**
     * A single pair of component strings, handed to PermissionInternalUtils for the availability
     * check and the quick-settings open.
     */
    public static final List<Pair<String, String>> autoStartList = Collections.singletonList(Pair.create
            ("com.yulong.android.security", "com.yulong.android.seccenter.tabbarmain"));

    /**
     * Because this list is empty, openSettingList goes straight to the app details screen.
     */
    public static final List<Pair<String, String>> settingList = Collections.emptyList();

    /**
     * Because this list is empty, savePowerList offers no target, and hasSavePowerMode relies on
     * the API 23 check.
     */
    public static final List<Pair<String, String>> savePowerList = Collections.emptyList();

    public CoolpadNavigateStrategy(Context context) {
        super(context);
    }

    @Override
    public int startTipId() {
        return R.string.auto_start_tip_coolpad;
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
