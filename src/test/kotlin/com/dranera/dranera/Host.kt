package com.dranera.dranera

import android.app.Application
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.dranera.dranera.web.SecondaryWebviewFragment
import com.dranera.dranera.web.WebViewFragment
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowWebView

/** What the tests share: the app as its host runs it, and where Mixpanel keeps its queue. */
object Host {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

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
