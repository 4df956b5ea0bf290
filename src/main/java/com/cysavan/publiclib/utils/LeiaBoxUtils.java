package com.cysavan.publiclib.utils;

import android.app.Application;
import android.content.Context;

import com.miriren.common.enginer.LeiaBoxEngine;
import com.miriren.common.manager.AccountManager;
import com.miriren.common.manager.CallManager;
import com.miriren.common.manager.IMManager;
import com.miriren.common.manager.SettingManager;

/**
 * Holds the host's Application context for the SDK's code, set once by {@code MiriRenPSReal.install}.
 * Kotlin callers read the field ({@code LeiaBoxUtils.context}), Java callers {@link #getContext()};
 * the engine's managers come from {@link LeiaBoxEngine}.
 */
public final class LeiaBoxUtils {

    public static Context context;

    private LeiaBoxUtils() {
    }

    public static void init(Application application) {
        context = application;
    }

    /** Null until {@link #init}. */
    public static Context getContext() {
        return context;
    }

    public static CallManager getCallManager() {
        return LeiaBoxEngine.getInstance().callManager();
    }

    public static AccountManager getAccountManager() {
        return LeiaBoxEngine.getInstance().accountManager();
    }

    public static SettingManager getSettingManager() {
        return LeiaBoxEngine.getInstance().settingManager();
    }

    public static IMManager getIMManager() {
        return LeiaBoxEngine.getInstance().imManager();
    }
}
