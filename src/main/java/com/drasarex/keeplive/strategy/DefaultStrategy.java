/*
 * Fallback strategy with all three lists empty and the default tip string. openSettingList
 * therefore always opens the app details screen, and save-power support comes only from the API 23
 * check.
 */
package com.drasarex.keeplive.strategy;

import android.content.Context;
import android.util.Pair;

import java.util.Collections;
import java.util.List;

public class DefaultStrategy extends NavigateStrategy {

    public DefaultStrategy(Context context) {
        super(context);
    }

    @Override
    public List<Pair<String, String>> autoStartList() {
        return Collections.emptyList();
    }

    @Override
    public List<Pair<String, String>> settingList() {
        return Collections.emptyList();
    }

    @Override
    public List<Pair<String, String>> savePowerList() {
        return Collections.emptyList();
    }
}
