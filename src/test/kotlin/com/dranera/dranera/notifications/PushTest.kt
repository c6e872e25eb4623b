package com.dranera.dranera.notifications

import com.dranera.dranera.Host.app
import com.dranera.dranera.Host.notifications
import com.dranera.dranera.Host.push
import com.dranera.dranera.Host.waitFor
import com.dranera.dranera.HostRunner
import com.dranera.dranera.MainActivity
import com.dranera.dranera.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(HostRunner::class)
class PushTest {
    companion object {
        fun reminderData(): JSONObject = JSONObject().put("reminders", "12;13").put("statsMetainfo", "{\"source\":\"push\"}")
            .put("boardType", "cards").put("cards", "a;b;").put("boards", "x;").put("authToken", "token-1").put("timestamp", "1")
            .put("actionButtons", JSONArray().put(button("buttonShow", "Show")).put(button("buttonSnooze", "Snooze")).put(button("buttonLater", "Later")))

        private fun button(id: String, text: String) = JSONObject().put("id", id).put("text", text).put("icon", "ic_notification")

        fun callData(secondsAgo: Long): JSONObject = JSONObject().put("phoneNumber", "+15550001").put("contactName", "Ann")
            .put("timestamp", System.currentTimeMillis() / 1000 - secondsAgo)
    }

    @Test
    fun reminderPushPostsReminderNotification() {
        push("Call Ann", "Ann waits for your call", reminderData())
        val notification = waitFor { notifications.firstOrNull() }!!

        assertEquals(PushService.CHANNEL_REMINDERS, notification.channelId)
        assertEquals("Call Ann", notification.extras.getString("android.title"))
        assertEquals("Ann waits for your call", notification.extras.getString("android.text"))
        val reminder = shadowOf(notification.fullScreenIntent).savedIntent
        assertEquals(ReminderActivity::class.java.name, reminder.component!!.className)
        assertEquals("/card?contactId=a&source=push", reminder.getStringExtra("url"))
        val card = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, card.component!!.className)
        assertEquals("/card?contactId=a&source=push", card.dataString)
        assertEquals(reminder.getIntExtra("notification_id", 0), card.getIntExtra("notification_id", -1))
        assertEquals(listOf("Show", "Snooze"), notification.actions.map { it.title })
        assertTrue(shadowOf(notification.actions[1].actionIntent).isBroadcast)
        Thread.sleep(500)
        assertEquals(1, notifications.size)
    }

    @Test
    fun callPushPostsCallNotificationUnlessLate() {
        push("", "", callData(secondsAgo = 30))
        push("", "", callData(secondsAgo = 0))
        val notification = waitFor { notifications.firstOrNull() }!!

        assertEquals(PushService.CHANNEL_CALLS, notification.channelId)
        assertEquals("${app.getString(R.string.notification_call_title)} Ann?", notification.extras.getString("android.title"))
        assertEquals("${app.getString(R.string.notification_call_subtitle)}: +15550001", notification.extras.getString("android.text"))
        val call = shadowOf(notification.contentIntent).savedIntent
        assertEquals(CallActivity::class.java.name, call.component!!.className)
        assertEquals("+15550001", (call.getSerializableExtra("payload") as CallPayload).phoneNumber)
        Thread.sleep(500)
        assertEquals(1, notifications.size)
    }

    @Test
    fun otherPushIsShownByOneSignal() {
        push("News", "A new board template", JSONObject().put("campaign", "spring"))
        val notification = waitFor { notifications.firstOrNull() }
        assertNotNull(notification)
        assertEquals("News", notification!!.extras.getString("android.title"))
        assertEquals("A new board template", notification.extras.getString("android.text"))
    }
}
