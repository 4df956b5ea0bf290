package com.cysavan.publiclib.utils;

import android.content.Context;
import android.os.PowerManager;

public final class AMUtils {

    private AMUtils() {
    }

    /** Turns the screen on for a few seconds (an incoming call). */
    @SuppressWarnings("deprecation")
    public static void wakeUpAndUnlock() {
        PowerManager pm = (PowerManager) LeiaBoxUtils.getContext().getSystemService(Context.POWER_SERVICE);
        if (pm != null && !pm.isInteractive()) {
            PowerManager.WakeLock wakeLock = pm.newWakeLock(
                    PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "publiclib:wakeUp");
            wakeLock.acquire(10_000L);
        }
    }
}
