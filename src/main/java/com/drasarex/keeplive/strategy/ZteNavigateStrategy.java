/*
 * Supplies the ZTE-specific data its NavigateStrategy base works with: a string resource id for
 * the auto-start tip and three lists of package and class-name pairs, of which only the auto-start
 * list has an entry.
 */
package com.drasarex.keeplive.strategy;

import android.content.Context;
import android.util.Pair;

import com.cysavan.miriren.R;

import java.util.Collections;
import java.util.List;

public class ZteNavigateStrategy extends NavigateStrategy {

    /**
     * Each pair holds a package name first and a class name inside it second; this single entry
     * names the power-save app's auto-run manager.
     */
    public static final List<Pair<String, String>> autoStartList = Collections.singletonList(
            Pair.create("com.zte.powersavemode", "com.zte.powersavemode.autorun.AppAutoRunManager")
    );

    public static final List<Pair<String, String>> settingList = Collections.emptyList();

    public static final List<Pair<String, String>> savePowerList = Collections.emptyList();

    public ZteNavigateStrategy(Context context) {
        super(context);
    }

    @Override
    public int startTipId() {
        return R.string.auto_start_tip_zte;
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
