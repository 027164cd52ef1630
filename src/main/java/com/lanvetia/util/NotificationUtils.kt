/*
 * Posts one high-priority status notification under a fixed ID, so each call replaces the one
 * shown before instead of stacking.
 */
package com.lanvetia.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.lanvetia.R

/** Posts [message] as the upload status notification, creating its channel first where needed. */
fun makeStatusNotification(message: String, context: Context) {
    // Channels exist only from API 26 on, and creating one that already exists does not reset its
    // importance.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val channel = NotificationChannel(CHANNEL_ID, VERBOSE_NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
        channel.description = VERBOSE_NOTIFICATION_CHANNEL_DESCRIPTION
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
    }
    // Below API 26 the channel ID is ignored and setPriority alone sets how prominently the notice
    // shows.
    val builder = NotificationCompat.Builder(context, CHANNEL_ID)
        .setSmallIcon(R.drawable.ic_notification)
        .setContentTitle(NOTIFICATION_TITLE)
        .setContentText(message)
        .setPriority(NotificationCompat.PRIORITY_HIGH)
    NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build())
}
