/*
 * Holds the channel ids and extra key that NotificationBuilder uses, and sets up push at app
 * start. initialize registers the reminder, call and default channels on Android 8 and later, then
 * starts OneSignal with the app id from resources. It should run before any push is handled,
 * because on those versions a notification posted to an unregistered channel is not shown.
 */
package com.dranera.dranera.notifications

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ContentResolver
import android.content.Context
import android.media.AudioAttributes
import android.os.Build
import com.dranera.dranera.R
import com.onesignal.OneSignal

object PushService {
    const val CHANNEL_OS_DEFAULT = "fcm_fallback_notification_channel"
    const val CHANNEL_REMINDERS = "dranera_reminders"
    const val CHANNEL_CALLS = "dranera_calls"
    /**
     * Extra key under which the random notification id travels on the card launch intent.
     */
    const val EXTRA_NOTIFICATION_ID = "notification_id"

    /**
     * @return OneSignal user id
     */
    fun getOneSignalUserId() = OneSignal.getDeviceState()?.userId

    /**
     * @return push token known to OneSignal
     */
    fun getOneSignalPushToken() = OneSignal.getDeviceState()?.pushToken

    /**
     * Registers notification channels and initializes OneSignal
     * @param application main Application class
     */
    fun initialize(application: Application) {
        // Register notification channels
        val notificationManager =
            application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26; on older versions NotificationCompat ignores the
        // channel id, and the builder's own sound and priority settings apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_REMINDERS,
                    "Reminders",
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    enableVibration(true)
                    enableLights(true)
                    // Once a channel exists, the system keeps its sound, vibration and light
                    // settings as first created, so editing them here changes nothing on devices
                    // that already have the channel.
                    setSound(
                        android.net.Uri.Builder()
                            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                            .authority(application.packageName)
                            .path(R.raw.notification_sound.toString())
                            .build(),
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build()
                    )
                }
            )
            // High importance lets call notifications appear as heads-up alerts, like reminders
            // do.
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_CALLS,
                    "Remote calls",
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = "Used to make call from desktop"
                    enableVibration(true)
                    enableLights(true)
                }
            )
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_OS_DEFAULT,
                    "Default",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }
        // OneSignal Initialization
        OneSignal.initWithContext(application)
        OneSignal.setAppId(application.getString(R.string.onesignal_key))
        // Stay subscribed even when notifications are disabled
        OneSignal.unsubscribeWhenNotificationsAreDisabled(false)
    }
}
