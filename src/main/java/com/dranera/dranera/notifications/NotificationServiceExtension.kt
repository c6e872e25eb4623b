/*
 * Intercepts each OneSignal push before it is displayed. Reminder and call pushes are completed
 * with null so that OneSignal shows nothing, and NotificationBuilder posts its own notification
 * instead; every other push is handed back to OneSignal unchanged.
 */
package com.dranera.dranera.notifications

import android.content.Context
import android.util.Log
import com.onesignal.OSNotificationReceivedEvent
import com.onesignal.OneSignal

class NotificationServiceExtension : OneSignal.OSRemoteNotificationReceivedHandler {
    override fun remoteNotificationReceived(
        context: Context,
        notificationReceivedEvent: OSNotificationReceivedEvent
    ) {
        // Logs the whole received event as JSON at debug level.
        Log.d(
            "OneSignal",
            "Notification received: ${notificationReceivedEvent.toJSONObject()}"
        )

        val osNotification = notificationReceivedEvent.notification
        val payload = NotificationBuilder.getNotificationPayload(osNotification)
        when (payload) {
            is ReminderPayload -> {
                // Complete with null means don't show a notification.
                notificationReceivedEvent.complete(null)
                NotificationBuilder.showReminderNotification(
                    context,
                    notificationReceivedEvent.notification,
                    payload
                )
            }
            is CallPayload -> {
                notificationReceivedEvent.complete(null)
                NotificationBuilder.showCallNotification(
                    context,
                    payload
                )
            }
            null -> {
                // No recognized payload, so OneSignal displays the push exactly as it arrived.
                notificationReceivedEvent.complete(notificationReceivedEvent.notification)
            }
        }
    }
}
