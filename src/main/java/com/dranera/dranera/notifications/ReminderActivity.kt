/*
 * Shows a reminder as a full-screen screen that can appear over the lock screen, built entirely
 * from the extras that getIntent packs into the launching Intent. The getters re-read those extras
 * on every access, so getIntent's keys and the getters' keys must stay identical. Open dismisses
 * the notification and brings the app forward with the reminder's url; Cancel only records
 * analytics; Snooze calls the API and dismisses the notification only if that call succeeds.
 */
package com.dranera.dranera.notifications

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import com.dranera.api.DraneraApi
import com.dranera.dranera.R
import com.dranera.dranera.analytic.AnalyticService
import com.dranera.dranera.config.DraneraConfig
import com.dranera.dranera.databinding.ActivityReminderBinding
import java.text.DateFormat
import java.util.Calendar
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class ReminderActivity : AppCompatActivity() {
    /**
     * Cast fails with an exception if the "payload" extra is missing or of another type, so every
     * launch must go through getIntent.
     */
    private val payload: ReminderPayload
        get() = intent.getSerializableExtra("payload") as ReminderPayload
    private val url: String
        get() = intent.getStringExtra("url") ?: ""
    /**
     * Falls back to 0 when absent, and cancelling id 0 would then target that id instead.
     */
    private val notificationId: Int
        get() = intent.getIntExtra("notification_id", 0)
    private val title: String
        get() = intent.getStringExtra("title") ?: ""
    private val message: String
        get() = intent.getStringExtra("message") ?: ""

    private lateinit var binding: ActivityReminderBinding

    companion object {
        /**
         * Builds the only Intent whose extras match the getters above; ReminderPayload must be
         * Serializable to pass through putExtra.
         */
        fun getIntent(
            context: Context,
            payload: ReminderPayload,
            url: String,
            notificationId: Int,
            title: String,
            message: String
        ) = Intent(context, ReminderActivity::class.java).apply {
            putExtra("payload", payload)
            putExtra("url", url)
            putExtra("notification_id", notificationId)
            putExtra("title", title)
            putExtra("message", message)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Added once the window exists, so the reminder shows over the keyguard and turns the
        // screen on when launched from a locked device.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityReminderBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The date and time shown are when this screen was created, formatted for the default
        // locale, not when the reminder was scheduled.
        val date = Calendar.getInstance().time
        val timeFormat = DateFormat.getTimeInstance()
        val dateFormat = DateFormat.getDateInstance()

        // Lets a message longer than the view's height scroll inside the TextView.
        binding.reminderMessage.movementMethod = ScrollingMovementMethod()

        binding.reminderDate.text = dateFormat.format(date)
        binding.reminderTime.text = timeFormat.format(date)
        binding.reminderTitle.text = title
        binding.reminderMessage.text = message

        val boardType = payload.boardType
        // Parsed once here and reused by all three listeners; invalid JSON throws before any
        // button is wired.
        val statsMetainfo = JSONObject(payload.statsMetainfo)

        binding.reminderOpen.setOnClickListener {
            NotificationManagerCompat.from(this).cancel(notificationId)
            openAppFromPush(url)
            AnalyticService.trackEvent(AnalyticService.OPENED_REMINDER, boardType, statsMetainfo)
            finish()
        }

        binding.reminderCancel.setOnClickListener {
            AnalyticService.trackEvent(AnalyticService.CANCELED_REMINDER, boardType, statsMetainfo)
            finish()
        }

        binding.reminderSnooze.setOnClickListener {
            // Runs on the main dispatcher, so the Toast and finish calls below are made on the UI
            // thread.
            MainScope().launch {
                try {
                    val draneraApi = DraneraApi(DraneraConfig.getBaseUrl())

                    draneraApi.snoozeReminder(
                        token = payload.authToken,
                        reminders = payload.reminders
                    )
                    // Only reached when snoozeReminder returns normally; on any exception the
                    // notification stays and the screen stays open after the toast.
                    NotificationManagerCompat.from(this@ReminderActivity).cancel(notificationId)
                    AnalyticService.trackEvent(AnalyticService.SNOOZED_REMINDER, boardType, statsMetainfo)
                    Log.d("ReminderActivity", "Notification snoozed")
                    finish()
                } catch (e: Exception) {
                    Toast.makeText(this@ReminderActivity, R.string.reminder_toast_cannot_snooze, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    // Brings the app's launcher activity to the front with the push path as its data
    private fun openAppFromPush(relativePathFromPush: String) {
        // The !! throws if the package declares no launcher activity.
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)!!.apply {
            flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NEW_TASK
            data = Uri.parse(relativePathFromPush)
        }
        startActivity(launchIntent)
    }
}
