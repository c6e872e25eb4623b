package com.dranera.dranera

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.dranera.dranera.web.SecondaryWebviewFragment
import com.dranera.dranera.web.WebViewFragment
import com.onesignal.FCMBroadcastReceiver
import java.util.UUID
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowWebView

/** What the tests share: the app as its host runs it, and where Mixpanel keeps its queue. */
object Host {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds, or 10 s have passed. */
    fun <T> waitFor(value: () -> T?): T? {
        val deadline = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < deadline) {
            idle()
            value()?.takeIf { it != false }?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    val notifications: List<Notification>
        get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /** A push as FCM hands it to OneSignal's receiver: "custom" holds the id and the additional data. */
    fun push(title: String, alert: String, data: JSONObject) = FCMBroadcastReceiver().onReceive(
        app, Intent("com.google.android.c2dm.intent.RECEIVE")
            .putExtra("custom", JSONObject().put("i", UUID.randomUUID().toString()).put("a", data).toString())
            .putExtra("title", title)
            .putExtra("alert", alert)
    )

    fun startMain(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!):
            ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle() }

    fun MainActivity.fragment(type: Class<*>) = supportFragmentManager.fragments.first { type.isInstance(it) }

    val MainActivity.mainWebView: WebView
        get() = fragment(WebViewFragment::class.java).requireView().findViewById(R.id.webview)

    val MainActivity.secondaryWebView: WebView
        get() = fragment(SecondaryWebviewFragment::class.java).requireView().findViewById(R.id.secondary_webview)

    val WebView.shadow: ShadowWebView get() = shadowOf(this)

    /** The names of the events queued in Mixpanel's database, waiting for its worker thread. */
    fun mixpanelEvents(expected: String? = null): List<String> {
        val deadline = System.currentTimeMillis() + 5000
        while (true) {
            val names = mutableListOf<String>()
            val file = app.getDatabasePath("mixpanel")
            if (file.exists()) {
                SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                    db.rawQuery("SELECT data FROM events", null).use {
                        while (it.moveToNext()) names.add(JSONObject(it.getString(0)).getString("event"))
                    }
                }
            }
            if (expected == null || expected in names || System.currentTimeMillis() > deadline) return names
            Thread.sleep(50)
        }
    }
}
