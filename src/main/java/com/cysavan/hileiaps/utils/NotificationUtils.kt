/*
 * Builds an ongoing, low-importance notification on one shared channel. The channel is created on
 * first use with that call's title as its name; later calls reuse it, so a different title does
 * not rename it.
 */
package com.cysavan.hileiaps.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat

/** The services' foreground notification; tapping it broadcasts intent. */
object NotificationUtils {
    private const val CHANNEL_ID = "miriren_ps_service"

    @JvmStatic
    fun createNotification(context: Context, title: String, content: String, icon: Int, intent: Intent): Notification {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only if missing, so repeat calls keep its first name and
        // importance.
        if (manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW))
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means equal intents share one PendingIntent, and
        // the latest call's extras replace earlier ones.
        val pending = PendingIntent.getBroadcast(
            context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // setOngoing keeps the notification from being swiped away.
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(content)
            .setSmallIcon(icon)
            .setContentIntent(pending)
            .setOngoing(true)
            .build()
    }
}
