/*
 * Letv strategy. It gives one auto-start screen and one background-app screen, both in the same
 * package, plus the Letv tip string. The setting list is empty.
 */
package com.drasarex.keeplive.strategy;

import android.content.Context;
import android.util.Pair;

import com.cysavan.miriren.R;

import java.util.Collections;
import java.util.List;

public class LetvNavigateStrategy extends NavigateStrategy {


    /**
     * Used by hasAutoStartMode and openAutoStart.
     */
    public static final List<Pair<String, String>> autoStartList = Collections.singletonList(Pair.create
            ("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));

    /**
     * openSavePower tries this target first and falls back on API 23 and above.
     */
    public static final List<Pair<String, String>> savePowerList = Collections.singletonList(Pair.create
            ("com.letv.android.letvsafe", "com.letv.android.letvsafe.BackgroundAppManageActivity"));

    /**
     * Because this list is empty, openSettingList opens the app details screen.
     */
    public static final List<Pair<String, String>> settingList = Collections.emptyList();

    public LetvNavigateStrategy(Context context) {
        super(context);
    }

    @Override
    public int startTipId() {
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
