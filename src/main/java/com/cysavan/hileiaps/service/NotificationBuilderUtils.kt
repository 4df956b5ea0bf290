/*
 * Lazily builds and caches one ongoing, non-auto-cancelling notification builder that shows the
 * app name and a service-running text. On Android O and later it first registers a high-importance
 * channel whose id and name are the package name, with sound, lights and vibration turned off.
 * Tapping the notification sends a broadcast with a click action to NotificationKeepReceiver.
 * getNotificationBuilder creates the builder on first use, and clearNotification drops both cached
 * objects so the next call rebuilds them.
 */
package com.cysavan.hileiaps.service

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import com.cysavan.miriren.R
import com.cysavan.publiclib.bgstart.NotificationKeepReceiver
import com.cysavan.publiclib.utils.LeiaBoxUtils

object NotificationBuilderUtils {
    /**
     * The cached builder holds a Context, and this suppression covers storing it in a static
     * field.
     */
    @SuppressLint("StaticFieldLeak")
    private var notificationBuilder: NotificationCompat.Builder?=null
    private var channel: NotificationChannel? = null

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel() {
        // Registering an existing channel id again does not fail, so recreating the channel after
        // clearNotification is harmless.
        if (channel == null) {
            channel = NotificationChannel(
                LeiaBoxUtils.getContext().packageName,
                LeiaBoxUtils.getContext().packageName,
                NotificationManager.IMPORTANCE_HIGH
            )
            channel?.enableVibration(false)
            channel?.enableLights(false)
            channel?.vibrationPattern = longArrayOf(0)
            // A null sound keeps the high-importance channel silent, and the single-zero pattern
            // matches the disabled vibration.
            channel?.setSound(null, null)
            channel?.let {
                var notificationManager =
                    LeiaBoxUtils.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(it)
            }
        }
    }

    private fun createNotificationBuilder(intent: Intent): NotificationCompat.Builder {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot, so each rebuild
        // replaces its extras. FLAG_IMMUTABLE is required when targeting Android 12 or later.
        val pendingIntent = PendingIntent.getBroadcast(
            LeiaBoxUtils.getContext(),
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // The channel id here is the package name, so it matches the channel created above;
        // versions before O ignore it.
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(
            LeiaBoxUtils.getContext(),
            LeiaBoxUtils.getContext().getPackageName()
        )
            .setContentTitle(LeiaBoxUtils.getContext().getString(R.string.app_name))
            .setContentText(LeiaBoxUtils.getContext().getString(R.string.service_running))
            .setSmallIcon(LeiaBoxUtils.getContext().applicationInfo.icon)
            .setAutoCancel(false) // 点击后不自动消失
            .setOngoing(true) // 不可清除
            .setContentIntent(pendingIntent)
        return builder
    }

    fun createDefaultNotification() {
        // The early return keeps the cached builder, so repeated calls never rebuild it or
        // re-register the channel.
        if(notificationBuilder!=null){
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }
        val intent = Intent(LeiaBoxUtils.getContext(), NotificationKeepReceiver::class.java)
        intent.action = "com.cysavan.publiclib.bgstart.service.ACTION_CLICK_NOTIFICATION"
        notificationBuilder = createNotificationBuilder(intent)
    }

    fun clearNotification() {
        channel = null
        notificationBuilder = null
    }

    /**
     * Posting with a fixed id updates the same notification instead of adding another.
     */
    const val KEY_NOTIFICATION_ID = 13691

    /**
     * 获取默认的 Notification，尚未创建时先创建。
     *
     * @return 返回一个通知的创建器
     */
    fun getNotificationBuilder(): NotificationCompat.Builder? {
        // createDefaultNotification always assigns the field, so after this check a builder is
        // returned.
        if (notificationBuilder == null) {
            createDefaultNotification()
        }
        return notificationBuilder
    }

}
