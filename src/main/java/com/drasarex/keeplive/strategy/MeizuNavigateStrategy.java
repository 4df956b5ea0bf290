/*
 * Holds fixed Pairs of package name and activity class name for auto-start, general settings and
 * power-saving screens, plus a string resource id for the auto-start tip; each getter returns the
 * matching public static list.
 */
package com.drasarex.keeplive.strategy;

import android.content.Context;
import android.util.Pair;

import com.cysavan.miriren.R;

import java.util.Collections;
import java.util.List;

public class MeizuNavigateStrategy extends NavigateStrategy {

    /**
     * Every list here holds one entry, all in the same package; singletonList makes each
     * immutable.
     */
    public static final List<Pair<String, String>> autoStartList = Collections.singletonList(
            Pair.create("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity"));

    public static final List<Pair<String, String>> settingList = Collections.singletonList(
            Pair.create("com.meizu.safe", "com.meizu.safe.security.AppSecActivity"));

    public static final List<Pair<String, String>> savePowerList = Collections.singletonList(
            Pair.create("com.meizu.safe", "com.meizu.safe.powerui.PowerAppPermissionActivity"));

    public MeizuNavigateStrategy(Context context) {
        super(context);
    }

    @Override
    public int startTipId() {
        return R.string.auto_start_tip_meizu;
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
