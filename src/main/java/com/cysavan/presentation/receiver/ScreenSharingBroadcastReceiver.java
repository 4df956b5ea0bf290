/*
 * Turns four app-defined screen-sharing broadcasts into calls on one status listener: started,
 * stopped, error with a code, and cancelled. The owner registers it with a Context, sets the
 * listener, and unregisters it with the same Context. Actions in the filter must match the strings
 * the switch tests, or they reach no callback.
 */
package com.cysavan.presentation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class ScreenSharingBroadcastReceiver extends BroadcastReceiver {

    private OnScreenSharingStatusListener screenSharingListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Each known action maps to one callback. Any other action falls through with no effect,
        // and nothing is called while no listener is set.
        switch (action) {
            case "com.cysavan.miriren.action.START_SCREENSHARING":
                if (screenSharingListener != null) {
                    screenSharingListener.onStarted();
                }
                break;
            case "com.cysavan.miriren.action.STOP_SCREENSHARING":
                if (screenSharingListener != null) {
                    screenSharingListener.onStopped();
                }
                break;
            case "com.cysavan.miriren.action.SCREENSHARING_ERROR":
                if (screenSharingListener != null) {
                    // A missing errorCode extra is reported as 0.
                    int errorCode = intent.getIntExtra("errorCode", 0);
                    screenSharingListener.onError(errorCode);
                }
                break;
            case "com.cysavan.miriren.action.SCREENSHARING_CANCEL":
                if (screenSharingListener != null) {
                    screenSharingListener.onCancelled();
                }
                break;
        }
    }

    public void registerScreenSharingReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cysavan.miriren.action.START_SCREENSHARING");
        intentFilter.addAction("com.cysavan.miriren.action.SCREENSHARING_ERROR");
        intentFilter.addAction("com.cysavan.miriren.action.STOP_SCREENSHARING");
        intentFilter.addAction("com.cysavan.miriren.action.SCREENSHARING_CANCEL");
        // From Android 13 the receiver is registered as not exported, so broadcasts from other
        // apps are not delivered to it. Earlier releases use the plain registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, intentFilter);
        }
    }

    public void unregisterScreenSharingReceiver(Context context) {
        // Android throws IllegalArgumentException if this receiver is not registered with this
        // Context.
        context.unregisterReceiver(this);
    }

    public void setScreenSharingListener(OnScreenSharingStatusListener screenSharingListener) {
        this.screenSharingListener = screenSharingListener;
    }

    /**
     * Dynamically registered receivers are called on the main thread by default, so these
     * callbacks run there unless the registration specifies otherwise.
     */
    public interface OnScreenSharingStatusListener {
        void onStarted();
        void onError(int errorCode);
        void onStopped();
        void onCancelled();
    }
}
