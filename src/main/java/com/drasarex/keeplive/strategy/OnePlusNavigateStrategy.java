/*
 * OnePlus strategy. It has only a power-saving target, and it reuses the Letv tip string resource.
 * The auto-start and setting lists are empty.
 */
package com.drasarex.keeplive.strategy;

import android.content.Context;
import android.util.Pair;

import com.cysavan.miriren.R;

import java.util.Collections;
import java.util.List;

public class OnePlusNavigateStrategy extends NavigateStrategy {

    /**
     * Because this list is empty, hasAutoStartMode and openAutoStart rely only on
     * PermissionInternalUtils handling an empty list.
     */
    public static final List<Pair<String, String>> autoStartList = Collections.emptyList();

    public static final List<Pair<String, String>> settingList = Collections.emptyList();

    /**
     * This is the only target, and openSavePower tries it before its API 23 fallback.
     */
    public static final List<Pair<String, String>> savePowerList = Collections.singletonList(Pair.create
            ("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerControlActivity"));

    public OnePlusNavigateStrategy(Context context) {
        super(context);
    }

    @Override
    public int startTipId() {
        // Uses the same string resource as LetvNavigateStrategy.
        return R.string.auto_start_tip_letv;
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
