package com.dranera.dranera

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.app.NotificationCompat
import com.dranera.dranera.Host.app
import com.dranera.dranera.Host.fragment
import com.dranera.dranera.Host.idle
import com.dranera.dranera.Host.mainWebView
import com.dranera.dranera.Host.mixpanelEvents
import com.dranera.dranera.Host.secondaryWebView
import com.dranera.dranera.Host.shadow
import com.dranera.dranera.Host.startMain
import com.dranera.dranera.config.DraneraConfig
import com.dranera.dranera.web.SecondaryWebviewFragment
import com.dranera.dranera.web.WebViewFragment
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(HostRunner::class)
class MainActivityTest {
    private val base = "http://localhost:8765"

    @Test
    fun startShowsTheWebAppAtTheBaseUrl() {
        assertTrue(app is DraneraApplication)
        val channels = (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notificationChannels
        assertEquals(setOf("dranera_reminders", "dranera_calls", "fcm_fallback_notification_channel"), channels.map { it.id }.toSet())
        val activity = startMain().get()

        assertFalse(activity.fragment(WebViewFragment::class.java).isHidden)
        assertTrue(activity.fragment(SecondaryWebviewFragment::class.java).isHidden)
        assertEquals(base, activity.mainWebView.shadow.lastLoadedUrl)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.offline_retry).visibility)
    }

    @Test
    fun deepLinksReachTheWebViewAsWebViewModelRules() {
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notifications.notify(5, NotificationCompat.Builder(app, "dranera_reminders").setSmallIcon(R.drawable.ic_notification).build())
        val controller = startMain(Intent(Intent.ACTION_VIEW, Uri.parse("/card?contactId=1")).putExtra("notification_id", 5))
        val webView = controller.get().mainWebView
        fun open(link: String) = controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link))).also { idle() }

        assertEquals("$base/card?contactId=1", webView.shadow.lastLoadedUrl)
        assertNull(shadowOf(notifications).getNotification(5))
        assertTrue("opened-from-deeplink" in mixpanelEvents("opened-from-deeplink"))

        open("dranera://open?openUrl=https://docs.example.org/a")
        assertEquals("https://docs.example.org/a", webView.shadow.lastLoadedUrl)

        open("$base/board?id=2")
        assertEquals("$base/board?id=2", webView.shadow.lastLoadedUrl)

        // The page already shown, but for "source", is not loaded again
        webView.loadUrl("about:blank#marker")
        webView.shadow.pushEntryToHistory("$base/board?id=2")
        open("$base/board?id=2&source=push")
        assertEquals("about:blank#marker", webView.shadow.lastLoadedUrl)

        open("https://elsewhere.example.org/board")
        open("dranera://open?unknown=1")
        assertEquals("about:blank#marker", webView.shadow.lastLoadedUrl)

        open("dranera://open?baseUrl=http://dranera.localhost:9000")
        assertEquals("http://dranera.localhost:9000", DraneraConfig.getBaseUrl())
        assertEquals("http://dranera.localhost:9000", webView.shadow.lastLoadedUrl)
        assertFalse(webView.shadow.webViewClient.shouldOverrideUrlLoading(webView, "http://dranera.localhost:9000/boards"))

        // Only a host of the app's own server may become the base URL
        open("dranera://open?baseUrl=https://elsewhere.example.org")
        assertEquals("http://dranera.localhost:9000", DraneraConfig.getBaseUrl())
        assertEquals("http://dranera.localhost:9000", webView.shadow.lastLoadedUrl)
    }

    @Test
    fun secondaryWebViewLoadsInjectsAndIsShownOnRequest() {
        val activity = startMain().get()
        val secondary = activity.secondaryWebView
        var loaded = false
        var injected = false

        activity.loadSecondaryWebView("$base/widget") { loaded = true }
        idle()
        assertEquals("$base/widget", secondary.shadow.lastLoadedUrl)
        assertFalse(loaded)
        secondary.shadow.webViewClient.onPageFinished(secondary, "$base/widget")
        assertTrue(loaded)

        activity.injectSecondaryWebView("document.title") { injected = true }
        idle()
        assertEquals("document.title", secondary.shadow.lastEvaluatedJavascript)
        secondary.shadow.lastEvaluatedJavascriptCallback.onReceiveValue("\"Widget\"")
        assertTrue(injected)

        activity.showSecondaryWebView()
        idle()
        assertFalse(activity.fragment(SecondaryWebviewFragment::class.java).isHidden)
        assertTrue(activity.fragment(WebViewFragment::class.java).isHidden)
        activity.hideSecondaryWebView()
        idle()
        assertTrue(activity.fragment(SecondaryWebviewFragment::class.java).isHidden)
        assertFalse(activity.fragment(WebViewFragment::class.java).isHidden)
    }

    @Test
    fun stopFlushesQueuedEvents() {
        val posted = LinkedBlockingQueue<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                posted.add(exchange.requestURI.path)
                exchange.sendResponseHeaders(200, 1)
                exchange.responseBody.use { it.write('1'.code) }
            }
            start()
        }
        try {
            val controller = startMain(Intent(Intent.ACTION_VIEW, Uri.parse("/card")))
            MixpanelAPI.getInstance(app, app.getString(R.string.mixpanel_key_release))
                .setServerURL("http://127.0.0.1:${server.address.port}")
            assertTrue("opened-from-deeplink" in mixpanelEvents("opened-from-deeplink"))

            controller.pause().stop()
            assertNotNull(posted.poll(10, TimeUnit.SECONDS)?.takeIf { it.startsWith("/track") })
        } finally {
            server.stop(0)
        }
    }
}
