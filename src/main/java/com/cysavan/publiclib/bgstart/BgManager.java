/*
 * Holds the application and the notification builder that BgStart reads, and reports every
 * activity creation and resume to BgStart. BgStart's notification stays off until init has run,
 * because showNotification returns early while either value is null.
 */
package com.cysavan.publiclib.bgstart;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.cysavan.publiclib.bgstart.impl.BgStart;

/**
 * Sets up the background-start check: it watches which activities start, and keeps the notification
 * that {@link BgStart} shows when a screen could not be started from the background.
 */
public final class BgManager {

    private static final BgManager INSTANCE = new BgManager();

    private Application application;
    private NotificationCompat.Builder notificationBuilder;

    private BgManager() {
    }

    public static BgManager getInstance() {
        return INSTANCE;
    }

    /**
     * The builder is replaced on each call, but only the first call stores the application and
     * registers the lifecycle callback; on later calls the Application passed in is ignored.
     */
    public void init(Application application, NotificationCompat.Builder notificationBuilder) {
        this.notificationBuilder = notificationBuilder;
        if (this.application != null) {
            return;
        }
        this.application = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Creation and resume both report to BgStart, so the expected activity counts as
                // started whether it is newly made or brought back to the front.
                BgStart.getInstance().onActivityStarted(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                BgStart.getInstance().onActivityStarted(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public Application getApplication() {
        return application;
    }

    public NotificationCompat.Builder getNotificationBuilder() {
        return notificationBuilder;
    }
}
