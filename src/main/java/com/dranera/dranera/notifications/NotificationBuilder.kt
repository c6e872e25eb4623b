/*
 * Turns OneSignal pushes into the app's own notifications. getNotificationPayload reads the push's
 * additional data and returns a ReminderPayload, a CallPayload or null, and the caller passes that
 * payload to the matching show method. Each show method draws a random id and uses it as the
 * notification id, as the request code of every PendingIntent it builds, and as an intent extra.
 * Both methods post to channels that PushService registers.
 */
package com.dranera.dranera.notifications

import android.app.PendingIntent
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.dranera.dranera.R
import com.onesignal.OSNotification
import kotlin.random.Random

object NotificationBuilder {
    /**
     * Keys in the push's additional data: a non-empty reminders value makes the push a reminder,
     * and a non-empty phone number makes it a call.
     */
    private const val PAYLOAD_REMINDERS_ID = "reminders"
    private const val PAYLOAD_TIMESTAMP = "timestamp"
    private const val PAYLOAD_CARDS = "cards"
    private const val PAYLOAD_BOARDS = "boards"
    private const val PAYLOAD_BOARD_TYPE = "boardType"
    private const val PAYLOAD_TOKEN = "authToken"
    private const val PAYLOAD_PHONE_NUMBER = "phoneNumber"
    private const val PAYLOAD_CONTACT_NAME = "contactName"
    private const val PAYLOAD_STATS_METAINFO = "statsMetainfo"

    fun getNotificationPayload(notification: OSNotification): NotificationPayload? {
        // Reminders are checked first, so a push that carries both keys becomes a reminder.
        // statsMetainfo and boardType use getString, which throws JSONException when the key is
        // absent, while the optString fields fall back to an empty string.
        if (notification.additionalData.optString(PAYLOAD_REMINDERS_ID).isNotEmpty()) {
            // Cards and boards are semicolon-separated: "12;34;" splits to ["12", "34", ""], and
            // dropLastWhile removes the trailing empty entry, giving ["12", "34"]; a missing value
            // gives an empty list.
            return ReminderPayload(
                reminders = notification.additionalData.optString(PAYLOAD_REMINDERS_ID),
                statsMetainfo = notification.additionalData.getString(PAYLOAD_STATS_METAINFO),
                boardType = notification.additionalData.getString(PAYLOAD_BOARD_TYPE),
                cards = notification.additionalData.optString(PAYLOAD_CARDS).split(";")
                    .dropLastWhile { it.isEmpty() },
                authToken = notification.additionalData.optString(PAYLOAD_TOKEN),
                boards = notification.additionalData.optString(PAYLOAD_BOARDS).split(";")
                    .dropLastWhile { it.isEmpty() },
                timestamp = notification.additionalData.optString(PAYLOAD_TIMESTAMP),

                )
        }
        if (notification.additionalData.optString(PAYLOAD_PHONE_NUMBER).isNotEmpty()) {
            // The timestamp is read as seconds; when it is missing, optLong gives 0, which
            // showCallNotification treats as too old and drops.
            return CallPayload(
                phoneNumber = notification.additionalData.optString(PAYLOAD_PHONE_NUMBER),
                timestamp = notification.additionalData.optLong(PAYLOAD_TIMESTAMP),
                contactName = notification.additionalData.optString(PAYLOAD_CONTACT_NAME),
            )
        }
        // Pushes with neither key give null, and the caller leaves those for OneSignal to show.
        return null
    }

    fun showReminderNotification(
        context: Context,
        osNotification: OSNotification,
        payload: ReminderPayload
    ) {
        // Deep link to the first card only; it goes to ReminderActivity and also becomes the data
        // of the launch intent.
        val cardAddress = "/card?contactId=${payload.cards[0]}&source=push"
        val notificationId = Random.nextInt(1, Int.MAX_VALUE)

        // Intent/PendingIntent for ReminderActivity
        val intentReminderActivity = ReminderActivity.getIntent(
            context,
            payload,
            cardAddress,
            notificationId,
            osNotification.title ?: "",
            osNotification.body ?: ""
        ).apply {
            // NEW_TASK together with MULTIPLE_TASK starts ReminderActivity in a fresh task each
            // time, so two reminders open two separate screens.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        }
        // The notification id as request code keeps this PendingIntent from being matched with,
        // and overwritten by, another reminder's one built from an equal intent.
        val pendingIntentReminderActivity =
            PendingIntent.getActivity(
                context,
                notificationId,
                intentReminderActivity,
                PendingIntent.FLAG_UPDATE_CURRENT,
            )

        // Intent/PendingIntent for Show action (open card)
        val intentCard = context.packageManager.getLaunchIntentForPackage(context.packageName)?.apply {
            data = Uri.parse(cardAddress)
            putExtra(PushService.EXTRA_NOTIFICATION_ID, notificationId)
        }
        // Null when the package has no launch intent; the notification then has no tap action, and
        // any buttonShow button is left out.
        val pendingIntentCard =
            intentCard?.let {
                PendingIntent.getActivity(
                    context,
                    notificationId,
                    it,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            }

        val soundUri = Uri.Builder()
            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .authority(context.packageName)
            .path(R.raw.notification_sound.toString())
            .build()

        val notification = NotificationCompat.Builder(context, PushService.CHANNEL_REMINDERS)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(osNotification.title)
            .setContentText(osNotification.body)
            .setSound(soundUri)
            .setFullScreenIntent(pendingIntentReminderActivity, true)
            .setContentIntent(pendingIntentCard)
            .apply {
                // Only the ids buttonShow and buttonSnooze become actions; any other id maps to
                // null and is skipped.
                for (actionButton in osNotification.actionButtons) {
                    val pendingIntent = when (actionButton.id) {
                        "buttonShow" -> {
                            pendingIntentCard
                        }
                        "buttonSnooze" -> {
                            val intentSnooze =
                                Intent(context, SnoozeBroadcastReceiver::class.java).apply {
                                    putExtra(SnoozeBroadcastReceiver.EXTRA_PAYLOAD, payload)
                                    putExtra(SnoozeBroadcastReceiver.EXTRA_NOTIFICATION_ID, notificationId)
                                }
                            // Shares its request code with the activity PendingIntents, but
                            // broadcast and activity PendingIntents are matched separately, so
                            // none of them replaces another.
                            PendingIntent.getBroadcast(
                                context,
                                notificationId,
                                intentSnooze,
                                PendingIntent.FLAG_UPDATE_CURRENT
                            )
                        }
                        else -> null
                    }
                    if (pendingIntent != null) {
                        // getIdentifier returns 0 when no drawable has that name, and the action
                        // is then added without an icon.
                        addAction(
                            context.resources.getIdentifier(
                                actionButton.icon,
                                "drawable",
                                context.packageName
                            ),
                            actionButton.text,
                            pendingIntent
                        )
                    }
                }
            }

        NotificationManagerCompat.from(context)
            .notify(notificationId, notification.build())
    }

    fun showCallNotification(
        context: Context,
        payload: CallPayload
    ) {
        // The timestamp is in seconds and is scaled to milliseconds, and calls older than 10
        // seconds are dropped. Example: a timestamp of 100 with a current time of 112000 ms gives
        // 12000 > 10000, so no notification is posted.
        if (System.currentTimeMillis() - payload.timestamp * 1000 > 10 * 1000) {
            Log.e(NotificationBuilder::class.java.simpleName, "Call notification came too late")
            return
        }

        val notificationId = Random.nextInt(1, Int.MAX_VALUE)

        val callIntent = CallActivity.getIntent(context, payload, notificationId).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        }

        val pendingIntent = PendingIntent.getActivity(
            context,
            notificationId,
            callIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        // The title and text add the contact name and number to localized prefixes, and
        // auto-cancel removes the notification once it is tapped.
        val notification = NotificationCompat.Builder(context, PushService.CHANNEL_CALLS)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.notification_call_title) + " ${payload.contactName}?")
            .setContentText(context.getString(R.string.notification_call_subtitle) + ": ${payload.phoneNumber}")
            .setAutoCancel(true)
            .setFullScreenIntent(pendingIntent, true)
            .setContentIntent(pendingIntent)

        NotificationManagerCompat.from(context)
            .notify(notificationId, notification.build())
    }
}
