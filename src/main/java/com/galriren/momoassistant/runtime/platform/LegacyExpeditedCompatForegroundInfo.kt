/*
 * Builds the ForegroundInfo that WorkManager needs for expedited work. On Android 8 and above it
 * first registers the shared low-importance channel. It then builds an ongoing, low-priority
 * notification on that channel under the caller's id.
 */
package com.galriren.momoassistant.runtime.platform

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.work.ForegroundInfo

import com.galriren.momoassistant.R

private const val LEGACY_EXPEDITED_COMPAT_CHANNEL_ID = "legacy_expedited_compat"

/**
 * Foreground notification WorkManager shows while it runs expedited work as a foreground service
 * (Android 11 and below). Every worker shares one low-importance channel; each passes its own id.
 */
internal fun buildLegacyExpeditedCompatForegroundInfo(
    context: Context,
    notificationId: Int,
): ForegroundInfo {
    // Notification channels exist only from API 26, and creating a channel that already exists
    // only updates its name, so each worker can call this again.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val manager = context.getSystemService(NotificationManager::class.java)
        manager?.createNotificationChannel(
            NotificationChannel(
                LEGACY_EXPEDITED_COMPAT_CHANNEL_ID,
                context.getString(R.string.legacy_expedited_compat_channel_name),
                NotificationManager.IMPORTANCE_LOW,
            ),
        )
    }
    val notification = NotificationCompat.Builder(context, LEGACY_EXPEDITED_COMPAT_CHANNEL_ID)
        .setSmallIcon(android.R.drawable.stat_notify_sync)
        .setContentTitle(context.getString(R.string.legacy_expedited_compat_channel_name))
        .setContentText(context.getString(R.string.legacy_expedited_compat_notification_text))
        .setPriority(NotificationCompat.PRIORITY_LOW)
        .setOngoing(true)
        .build()
    // Workers that pass the same notificationId replace each other's notification.
    return ForegroundInfo(notificationId, notification)
}
