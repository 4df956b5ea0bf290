/*
 * Runs a background service that, once started, polls a set of KeepRequest checks every second and
 * can put itself in the foreground with a notification. Each onStartCommand may promote the
 * service to the foreground, then clears KeepRequest and any earlier timer, then starts a fresh
 * one-second RxJava interval that calls updateSDKState. The companion flags are shared across the
 * process. isServingRunning marks a live instance from onCreate to onDestroy, and isStartedServing
 * records that startForeground was reached.
 */
package com.cysavan.hileiaps.service

import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.Process
import android.util.Log
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPSManager
import com.cysavan.hileiaps.manager.core.KeepRequest
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.NotificationUtils
import com.cysavan.publiclib.bgstart.NotificationKeepReceiver
import com.cysavan.publiclib.utils.LeiaBoxUtils
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class KeepSDKService : Service() {
    companion object {
        const val TAG = "KeepSDKService"
        /**
         * Set in onCreate and cleared in onDestroy; a second onCreate while it is true only logs
         * and returns.
         */
        var isServingRunning = false
        var isStartedServing = false
    }

    private val compositeDisposable = CompositeDisposable()

    override fun onCreate() {
        super.onCreate()
        if (isServingRunning) {
            DebugUtils.loge("KeepSDKService can not start again ..." + Process.myPid())
            return
        }
        isServingRunning = true
        DebugUtils.logI("KeepSDKService onCreate")
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Acts only on Android O and later; below that the service stays a plain started service and
     * isStartedServing is left unchanged.
     */
    private fun startKeepForegroundService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var notification = NotificationBuilderUtils.getNotificationBuilder()?.build()
            // When the shared builder yields no notification, a fallback one is built whose intent
            // targets NotificationKeepReceiver.
            if (notification == null) {
                val intent = Intent(applicationContext, NotificationKeepReceiver::class.java).apply {
                    action = "com.cysavan.publiclib.bgstart.service.ACTION_CLICK_NOTIFICATION"
                }
                notification = NotificationUtils.createNotification(applicationContext,
                    LeiaBoxUtils.getContext().getString(R.string.app_name),
                    LeiaBoxUtils.getContext().getString(R.string.service_running),
                    applicationInfo.icon,
                    intent
                )
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The three-argument overload passes a foreground-service type of 0.
                notification?.let { startForeground(NotificationBuilderUtils.KEY_NOTIFICATION_ID, it, 0) }
            } else {
                startForeground(NotificationBuilderUtils.KEY_NOTIFICATION_ID, notification!!)
            }
            isStartedServing = true
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        isServingRunning = false
        DebugUtils.logI("KeepSDKService:onDestroy")
        KeepRequest.clear()
        compositeDisposable.clear()
        // stopForeground(true) also removes the notification; it is skipped unless startForeground
        // was reached and the config still asks for foreground mode.
        if (isStartedServing && MiriRenPSManager.SDK_CONFIG.isForegroundService) {
            stopForeground(true)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        DebugUtils.logI("KeepSDKService:onStartCommand", 1)
        if (MiriRenPSManager.SDK_CONFIG.isForegroundService) {
            startKeepForegroundService()
        }
        // Clearing before subscribing stops repeated start commands from stacking timers: two
        // starts leave one interval running, not two.
        KeepRequest.clear()
        compositeDisposable.clear()
        compositeDisposable.add(
            Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribe({
                    updateSDKState()
                },
                    {
                        // The handler only logs; after an error the interval has ended, and
                        // polling stays stopped until the next start command.
                        Log.e(TAG, "exception:" + it.localizedMessage)
                    })
        )
        return START_NOT_STICKY
    }

    private fun updateSDKState() {
        // These ten calls run in this order on each tick; an exception from any of them skips the
        // rest and goes to the error handler.
        KeepRequest.updateLargestTick()
        KeepRequest.keepAccountAlive()
        KeepRequest.keepConferenceAlive()
        KeepRequest.checkComingCall()
        KeepRequest.uploadDeviceInfo()
        KeepRequest.checkAutoAnswerWaitingMode()
        KeepRequest.checkCallerAnswer()
        KeepRequest.checkCalleeAndInviteWaiting()
        KeepRequest.checkInviteAndCalleeConference()
        KeepRequest.checkTalkingState()
    }
}
