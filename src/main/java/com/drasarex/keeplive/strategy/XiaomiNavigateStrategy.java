/*
 * Supplies the NavigateStrategy base class with this vendor's tip string id and one candidate
 * screen each for auto-start and power saving. The settings list is empty. Every instance returns
 * the same static lists.
 */
package com.drasarex.keeplive.strategy;

import android.content.Context;
import android.util.Pair;

import com.cysavan.miriren.R;

import java.util.Collections;
import java.util.List;

public class XiaomiNavigateStrategy extends NavigateStrategy {

    /**
     * The only candidate, so a device without this activity has no auto-start screen to open.
     */
    public static final List<Pair<String, String>> autoStartList = Collections.singletonList(
            Pair.create("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));

    /**
     * Empty: isAvailable and the open helpers return false for it.
     */
    public static final List<Pair<String, String>> settingList = Collections.emptyList();

    /**
     * Immutable single entry; opening it fails cleanly when the activity does not resolve.
     */
    public static final List<Pair<String, String>> savePowerList = Collections.singletonList(
            Pair.create("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));

    public XiaomiNavigateStrategy(Context context) {
        super(context);
    }

    @Override
    public int startTipId() {
        return R.string.auto_start_tip_xiaomi;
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
