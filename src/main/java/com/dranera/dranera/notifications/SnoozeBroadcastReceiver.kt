/*
 * Handles a snooze action from a reminder notification by reading the reminder payload and
 * notification id from the intent, asking the server to snooze the reminder, and then removing the
 * notification. The work runs in a coroutine, so onReceive returns before it finishes, and any
 * failure is only logged.
 */
package com.dranera.dranera.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import com.dranera.api.DraneraApi
import com.dranera.dranera.config.DraneraConfig
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SnoozeBroadcastReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // If the extra is missing or is not a ReminderPayload, the broadcast is ignored.
        val payload = intent.getSerializableExtra(EXTRA_PAYLOAD) as? ReminderPayload ?: return
        val notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0)

        // Snooze on the server, then dismiss the notification
        GlobalScope.launch(CoroutineExceptionHandler { _, e ->
            Log.e("SnoozeBroadcastReceiver", "Cannot snooze the reminder", e)
        }) {
            val api = DraneraApi(DraneraConfig.getBaseUrl())
            api.snoozeReminder(payload.authToken, payload.reminders)
            // This runs only if the snooze call did not throw, so a failed snooze leaves the
            // notification showing.
            NotificationManagerCompat.from(context).cancel(notificationId)
        }
    }

    companion object {
        const val EXTRA_PAYLOAD = "payload"
        const val EXTRA_NOTIFICATION_ID = "notificationId"
    }
}
