/*
 * Static helpers for the device vibrator, obtained once from the system service and cached in a
 * static field. Single pulses, waveform patterns and cancel each check for a vibrator before
 * acting. Each call chooses the VibrationEffect API on Android O and above, and the older
 * long-based calls below it. A repeating pattern keeps running until cancel() is called.
 */
package com.cysavan.hileiaps.utils;

import android.Manifest;
import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.annotation.RequiresPermission;

import com.cysavan.publiclib.utils.LeiaBoxUtils;

public final class VibrateUtils {

    /**
     * Filled lazily by getVibrator and reused by all later calls.
     */
    private static Vibrator vibrator;

    private VibrateUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Return whether device has vibrator.
     *
     * @return {@code true}: yes<br>{@code false}: no
     */
    @RequiresPermission(Manifest.permission.VIBRATE)
    public static boolean hasVibrator() {
        Vibrator vibrator = getVibrator();
        return vibrator.hasVibrator();
    }

    /**
     * Vibrate.
     *
     * @param milliseconds The number of milliseconds to vibrate.
     */
    @RequiresPermission(Manifest.permission.VIBRATE)
    public static void vibrate(final long milliseconds) {
        Vibrator vibrator = getVibrator();
        if (vibrator == null) return;
        if (!vibrator.hasVibrator()) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Amplitude 100 is on the platform's 1–255 scale, so pulses are weaker than full
            // strength.
            VibrationEffect vibrationEffect = VibrationEffect.createOneShot(milliseconds, 100);
            vibrator.vibrate(vibrationEffect);
        } else {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * 伺服律节奏震动
     */
    @RequiresPermission(Manifest.permission.VIBRATE)
    public static void rhythmVibrate() {
        // With repeat index 1, playback loops from the 1000 ms on-segment: buzz 1000 ms, pause 500
        // ms, again. The leading 0 is only played once. It runs until cancel().
        vibrate(new long[]{0, 1000, 500}, true);
    }

    /**
     * Vibrate.
     * 设置震动节奏
     *
     * @param pattern  The pattern of vibration.
     * @param isRepeat True to repeat, false to do it only once.
     */
    @RequiresPermission(Manifest.permission.VIBRATE)
    public static void vibrate(final long[] pattern, final boolean isRepeat) {
        Vibrator vibrator = getVibrator();
        if (vibrator == null) return;
        if (!vibrator.hasVibrator()) return;
        AudioAttributes audioAttributes = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The amplitude array has three entries and pairs with the timings: 0 for the first
            // timing, 100 for the second, 0 for the third. On this path the pattern therefore
            // needs exactly three entries. Repeat index 1 restarts at the second timing; -1 plays
            // once.
            VibrationEffect vibrationEffect = VibrationEffect.createWaveform(pattern, new int[]{0, 100, 0}, isRepeat ? 1 : -1);
            if (audioAttributes == null) {
                vibrator.vibrate(vibrationEffect);
            } else {
                vibrator.vibrate(vibrationEffect, audioAttributes);
            }
        } else {
            // Before O, the pattern alternates off and on durations starting with off, and the
            // audio attributes built above are not used.
            vibrator.vibrate(pattern, isRepeat ? 1 : -1);
        }
    }

    /**
     * Cancel vibrate.
     *
     */
    @RequiresPermission(Manifest.permission.VIBRATE)
    public static void cancel() {
        Vibrator vibrator = getVibrator();
        if (vibrator == null) return;
        vibrator.cancel();
    }

    /**
     * Return the vibrator.
     *
     * @return the vibrator
     */
    private static Vibrator getVibrator() {
        if (vibrator == null) {
            vibrator = (Vibrator) LeiaBoxUtils.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
        return vibrator;
    }
}
