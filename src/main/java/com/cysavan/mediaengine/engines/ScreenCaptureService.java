/*
 * Runs screen capture as a started service for a ScreenCaptureEngine obtained from
 * MediaEngineHolder. onCreate reads the screen density and sets a listener on the engine that
 * turns its start, error and cancel events into app broadcasts. Each onStartCommand makes the
 * service a foreground service (API 26+) and then starts capture at the current density. onDestroy
 * stops capture, detaches the listener, sends a stop broadcast and leaves the foreground. If the
 * held engine is not a ScreenCaptureEngine, the service still runs but captures nothing.
 */
package com.cysavan.mediaengine.engines;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.miriren.common.utils.XLog;
import com.cysavan.miriren.R;
import com.cysavan.mediaengine.MediaEngineHolder;
import com.cysavan.mediaengine.api.ICameraEngine;
import com.cysavan.mediaengine.utils.ScreenNotificationUtils;
import com.cysavan.publiclib.utils.LeiaBoxUtils;

public class ScreenCaptureService extends Service {
    private static final String TAG = "ScreenCaptureService";

    private int mScreenDensity;
    private ScreenCaptureEngine mScreenCapture;

    /**
     * Returns null, so the service cannot be bound and is only used through startService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        initModules();
    }

    /**
     * The foreground step comes before startCapture, so capture starts while the service is
     * already in the foreground. This runs on every start request, and each one calls start again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startKeepForegroundService();
        startCapture();
        return super.onStartCommand(intent, flags, startId);
    }

    private void startKeepForegroundService() {
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            Intent notificationIntent = new Intent(getApplicationContext(),
                    NotificationScreenShareReceiver.class);
            notificationIntent.setAction("com.cysavan.hileiaps.service.ACTION_SCREEN_NOTIFICATION");
            Notification notification = ScreenNotificationUtils
                    .createNotification(getApplicationContext(), LeiaBoxUtils.getContext().getString(R.string.app_name),
                            LeiaBoxUtils.getContext().getString(R.string.label_screensharing),
                            getApplicationInfo().icon, notificationIntent);
            // The notification's intent is aimed at NotificationScreenShareReceiver with a fixed
            // action string.
            startForeground(15864, notification);
        }
    }

    /**
     * Uses mScreenDensity as read in onCreate or updated by onConfigurationChanged.
     */
    private void startCapture() {
        XLog.i(TAG, "startCapture");
        if (mScreenCapture != null) {
            mScreenCapture.start(mScreenDensity);
        }
    }

    /**
     * The listener is cleared before the reference is dropped, so late engine events do not
     * broadcast after the service is gone. The null check makes repeated calls do nothing.
     */
    private void stopCapture() {
        XLog.i(TAG, "stopCapture");
        if (mScreenCapture != null) {
            mScreenCapture.stop();
            mScreenCapture.setOnScreenCaptureListener(null);
            mScreenCapture = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        XLog.i(TAG, "Service onDestroy");
        deInitModules();
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            stopForeground(true);
        }
    }

    /**
     * Only the density is kept, for the next startCapture; width and height are only logged. A
     * capture that is already running is not restarted.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        WindowManager wm = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        mScreenDensity = outMetrics.densityDpi;
        XLog.i(TAG, "onConfigurationChanged " + newConfig.orientation +
                " " + width + "X" + height + ":" + mScreenDensity);
    }

    /**
     * The engine is wired only if the holder's current engine is a ScreenCaptureEngine; otherwise
     * mScreenCapture stays null and startCapture and stopCapture do nothing.
     */
    private void initModules() {
        XLog.i(TAG, "initModules");
        WindowManager wm = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mScreenDensity = outMetrics.densityDpi;
        ICameraEngine cameraEngine= MediaEngineHolder.getInstance().getCameraEngine();
        if (cameraEngine != null&&cameraEngine instanceof ScreenCaptureEngine){
            mScreenCapture=(ScreenCaptureEngine) cameraEngine;
            mScreenCapture.setOnScreenCaptureListener(new ScreenCaptureEngine.OnScreenCaptureListener() {
                @Override
                public void onStarted() {
                    XLog.i(TAG, "Screen Record Started");
                    sendStartScreenSharingBroadcast();
                }

                @Override
                public void onError(int errorCode) {
                    XLog.e(TAG, "onError " + errorCode);
                    sendScreenSharingErrorBroadcast(errorCode);
                }

                @Override
                public void onCancelled() {
                    XLog.i(TAG, "Screen Record Cancelled");
                    sendScreenSharingCancelledBroadcast();
                }
            });

        }
    }

    /**
     * The stop broadcast is sent even when no capture engine was wired.
     */
    private void deInitModules() {
        XLog.i(TAG, "deInitModules");
        stopCapture();
        sendStopScreenSharingBroadcast();
    }

    private void sendStartScreenSharingBroadcast() {
        Intent intent = new Intent("com.cysavan.miriren.action.START_SCREENSHARING");
        sendBroadcast(intent);
    }

    /**
     * Receivers read the code from the "errorCode" extra.
     */
    private void sendScreenSharingErrorBroadcast(int errorCode) {
        Intent intent = new Intent("com.cysavan.miriren.action.SCREENSHARING_ERROR");
        intent.putExtra("errorCode", errorCode);
        sendBroadcast(intent);
    }

    private void sendScreenSharingCancelledBroadcast() {
        Intent intent = new Intent("com.cysavan.miriren.action.SCREENSHARING_CANCEL");
        sendBroadcast(intent);
    }

    private void sendStopScreenSharingBroadcast() {
        Intent intent = new Intent("com.cysavan.miriren.action.STOP_SCREENSHARING");
        sendBroadcast(intent);
    }

}
