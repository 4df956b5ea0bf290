/*
 * Supplies the NavigateStrategy base class with this vendor's fixed screen lists and tip string
 * id, and passes it the Context. Each list entry is a package and activity class name pair. The
 * getters return the shared static lists, so every instance sees the same entries.
 */
package com.drasarex.keeplive.strategy;

import android.content.Context;
import android.util.Pair;

import com.cysavan.miriren.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class OppoNavigateStrategy extends NavigateStrategy {

    /**
     * Three candidates, tried in list order by PermissionInternalUtils helpers; the first that
     * resolves and starts is opened, and later entries are skipped.
     */
    public static final List<Pair<String, String>> autoStartList = Arrays.asList(
            Pair.create("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            Pair.create("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
            Pair.create("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"));

    /**
     * Empty, so the PermissionInternalUtils loops run zero times and return false for it.
     */
    public static final List<Pair<String, String>> settingList = Collections.emptyList();

    /**
     * One candidate; singletonList is immutable, so adding to it throws
     * UnsupportedOperationException.
     */
    public static final List<Pair<String, String>> savePowerList = Collections.singletonList(
            Pair.create("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity"));

    public OppoNavigateStrategy(Context context) {
        super(context);
    }

    @Override
    public int startTipId() {
        return R.string.auto_start_tip_oppo;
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
