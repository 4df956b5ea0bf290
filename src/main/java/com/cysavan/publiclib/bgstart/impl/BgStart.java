/*
 * Runs one check at a time. checkIntent stores the expected simple name and posts a delayed
 * runnable on the main looper, onActivityStarted clears that name when a matching activity
 * appears, and the runnable then reads whether it was cleared. expectedActivity and pendingCheck
 * are shared under the instance lock, while the listener call and the notification run outside it.
 */
package com.cysavan.publiclib.bgstart.impl;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.cysavan.publiclib.bgstart.BgManager;
import com.cysavan.publiclib.bgstart.NotificationKeepReceiver;
import com.cysavan.publiclib.bgstart.api.ActivityCheckListener;

/**
 * Checks that a screen started from the background really came up: after {@link #checkIntent} the named
 * activity has {@value #CHECK_DELAY_MS} ms to be created; if it isn't, the notification set in
 * {@link BgManager#init} is shown (so the user can open the app) and the listener gets false.
 */
public final class BgStart {

    static final long CHECK_DELAY_MS = 1500;
    private static final int NOTIFICATION_ID = 0x6253;
    private static final BgStart INSTANCE = new BgStart();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String expectedActivity;
    private Runnable pendingCheck;

    private BgStart() {
    }

    public static BgStart getInstance() {
        return INSTANCE;
    }

    /**
     * A new check cancels the pending one, whose listener is then never called.
     */
    public synchronized void checkIntent(String activitySimpleName, ActivityCheckListener listener) {
        removeCheckCallbacks();
        expectedActivity = activitySimpleName;
        pendingCheck = () -> {
            boolean started;
            // The lock is taken again because the runnable runs later on the main thread, outside
            // checkIntent's lock; reading and resetting together keeps onActivityStarted from
            // changing the name in between.
            synchronized (BgStart.this) {
                started = expectedActivity == null;
                expectedActivity = null;
                pendingCheck = null;
            }
            if (started) {
                listener.startResult(true);
            } else {
                showNotification();
                listener.startResult(false);
            }
        };
        handler.postDelayed(pendingCheck, CHECK_DELAY_MS);
    }

    /** Drops a pending check. */
    public synchronized void removeCheckCallbacks() {
        if (pendingCheck != null) {
            handler.removeCallbacks(pendingCheck);
            pendingCheck = null;
        }
        expectedActivity = null;
    }

    /**
     * Uses the same id as showNotification, so it removes only that notification, and it does
     * nothing before BgManager.init.
     */
    public void cancelNotification() {
        Context context = BgManager.getInstance().getApplication();
        if (context != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(NOTIFICATION_ID);
        }
    }

    /** Called by {@link BgManager} when an activity is created or resumed. */
    public synchronized void onActivityStarted(Activity activity) {
        // Matching is by simple class name only; with no check pending, expectedActivity is null
        // and equals never matches.
        if (activity.getClass().getSimpleName().equals(expectedActivity)) {
            expectedActivity = null;
        }
    }

    private void showNotification() {
        Context context = BgManager.getInstance().getApplication();
        NotificationCompat.Builder builder = BgManager.getInstance().getNotificationBuilder();
        if (context == null || builder == null) {
            return;
        }
        // Without a launch intent the tap becomes a broadcast to NotificationKeepReceiver; because
        // the id is fixed, a later notification replaces the earlier one.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent click = launch != null ? launch
                : new Intent(NotificationKeepReceiver.ACTION_CLICK_NOTIFICATION).setPackage(context.getPackageName());
        PendingIntent pending = launch != null
                ? PendingIntent.getActivity(context, 0, click, PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.getBroadcast(context, 0, click, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pending).setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
