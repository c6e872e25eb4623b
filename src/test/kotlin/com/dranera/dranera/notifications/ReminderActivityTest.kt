/*
 * Drives the reminder screen as a reminder push opens it. Each test posts a push, waits for its
 * notification and builds ReminderActivity from the intent behind that notification's full-screen
 * intent, so the screen gets what a tap would deliver. The tests press open, cancel or snooze,
 * then check the posted notifications, the analytics events, whether the activity finishes and,
 * for snooze, what the local HTTP server received. The snooze tests point DraneraConfig at that
 * server first, and the server-down tests stop it beforehand to reach the failure path.
 */
package com.dranera.dranera.notifications

import android.app.Notification
import android.widget.TextView
import com.dranera.dranera.Host.app
import com.dranera.dranera.Host.mainWebView
import com.dranera.dranera.Host.mixpanelEvents
import com.dranera.dranera.Host.notifications
import com.dranera.dranera.Host.push
import com.dranera.dranera.Host.shadow
import com.dranera.dranera.Host.startMain
import com.dranera.dranera.Host.waitFor
import com.dranera.dranera.HostRunner
import com.dranera.dranera.MainActivity
import com.dranera.dranera.R
import com.dranera.dranera.config.DraneraConfig
import com.dranera.standin.StandInServer
import java.text.DateFormat
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** The reminder screen as the reminder push's notification opens it. */
@RunWith(HostRunner::class)
class ReminderActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, which stop()
     * closes after the test.
     */
    private val server = StandInServer().start()
    private val notification: Notification
    private val activity: ReminderActivity

    init {
        push("Call Ann", "Ann waits for your call", PushTest.reminderData())
        // The notification is polled for with waitFor, so setup doesn't depend on when the push
        // handling posts it.
        notification = waitFor { notifications.firstOrNull() }!!
        // Robolectric's shadow of the PendingIntent gives back the Intent it wraps, which is the
        // one the system would launch full screen.
        val intent = shadowOf(notification.fullScreenIntent).savedIntent
        activity = Robolectric.buildActivity(ReminderActivity::class.java, intent).setup().get()
    }

    @After
    fun stop() = server.stop()

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun showsReminderAndOpenOpensTheCardInTheApp() {
        // The date is expected to be today's, in the default locale's date format; the time is
        // only checked to be non-empty.
        assertEquals(listOf("Call Ann", "Ann waits for your call", DateFormat.getDateInstance().format(Date())),
            listOf(text(R.id.reminder_title), text(R.id.reminder_message), text(R.id.reminder_date)))
        assertTrue(text(R.id.reminder_time).isNotEmpty())

        // Open removes the notification, finishes the screen and starts MainActivity; that intent
        // is then started for real to see which card page the main web view loads.
        activity.findViewById<TextView>(R.id.reminder_open).performClick()
        assertTrue(notifications.isEmpty())
        assertTrue(activity.isFinishing)
        assertTrue("opened-card-reminder" in mixpanelEvents("opened-card-reminder"))
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        val main = startMain(open).get()
        assertEquals("http://localhost:8765/card?contactId=a&source=push", main.mainWebView.shadow.lastLoadedUrl)
    }

    @Test
    fun cancelClosesTheScreen() {
        activity.findViewById<TextView>(R.id.reminder_cancel).performClick()
        assertTrue(activity.isFinishing)
        assertTrue("canceled-card-reminder" in mixpanelEvents("canceled-card-reminder"))
        // Cancel only closes the screen, and the notification stays posted.
        assertEquals(1, notifications.size)
    }

    @Test
    fun snoozeSnoozesOnTheServer() {
        DraneraConfig.setBaseUrl(server.baseUrl)
        activity.findViewById<TextView>(R.id.reminder_snooze).performClick()
        // The snooze request completes asynchronously, so the test waits for the activity to
        // finish before reading what the server got.
        waitFor { activity.isFinishing }

        // The server records each snooze as the token and the reminders part of the request path.
        assertEquals(listOf("token-1" to "12;13"), server.snoozes)
        assertTrue(notifications.isEmpty())
        assertTrue("snoozed-card-reminder" in mixpanelEvents("snoozed-card-reminder"))
    }

    @Test
    fun snoozeWithTheServerDownToastsAndStays() {
        DraneraConfig.setBaseUrl(server.baseUrl)
        // With the server stopped the snooze request fails; the screen is then expected to show a
        // toast, stay open and keep the notification.
        server.stop()
        activity.findViewById<TextView>(R.id.reminder_snooze).performClick()

        assertEquals(app.getString(R.string.reminder_toast_cannot_snooze), waitFor { ShadowToast.getTextOfLatestToast() })
        assertFalse(activity.isFinishing)
        assertEquals(1, notifications.size)
    }

    @Test
    fun snoozeActionOfTheNotificationSnoozesOnTheServer() {
        DraneraConfig.setBaseUrl(server.baseUrl)
        // Fires the notification's Snooze action directly, the path taken without opening the
        // screen.
        notification.actions.first { it.title == "Snooze" }.actionIntent.send()

        assertTrue(waitFor { notifications.isEmpty() } == true)
        assertEquals(listOf("token-1" to "12;13"), server.snoozes)
    }

    @Test
    fun snoozeActionWithTheServerDownLeavesTheNotification() {
        // A failure in the action's background work would be an uncaught exception on another
        // thread, which JUnit would not see, so the default handler is replaced to collect such
        // exceptions and restored in finally for later tests.
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            DraneraConfig.setBaseUrl(server.baseUrl)
            server.stop()
            notification.actions.first { it.title == "Snooze" }.actionIntent.send()

            // Either a collected crash or a log line under the SnoozeBroadcastReceiver tag ends
            // the wait; the test then requires that no crash occurred.
            waitFor { crashes.isNotEmpty() || ShadowLog.getLogsForTag("SnoozeBroadcastReceiver").isNotEmpty() }
            assertEquals(listOf<Throwable>(), crashes)
            assertEquals(1, notifications.size)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }
}
