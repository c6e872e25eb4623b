/*
 * Checks how the main screen's web view handles load failures, links, new windows and file uploads
 * by calling its WebViewClient and WebChromeClient callbacks directly, through Robolectric's
 * shadow of the view, as the web engine would. Each test instance starts MainActivity anew.
 * nextCustomTab reads the next activity the application started and keeps its data only when the
 * intent carries a Custom Tabs session extra, which tells a Custom Tab apart from a plain view
 * intent.
 */
package com.dranera.dranera.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.browser.customtabs.CustomTabsIntent
import com.dranera.dranera.Host.app
import com.dranera.dranera.Host.idle
import com.dranera.dranera.Host.mainWebView
import com.dranera.dranera.Host.mixpanelEvents
import com.dranera.dranera.Host.shadow
import com.dranera.dranera.Host.startMain
import com.dranera.dranera.HostRunner
import com.dranera.dranera.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(HostRunner::class)
class WebViewFragmentTest {
    private val base = "http://localhost:8765"
    private val activity = startMain().get()
    private val webView = activity.mainWebView

    /**
     * Gives null both when nothing was started and when the started intent is not a Custom Tab;
     * reading removes that intent from Robolectric's queue.
     */
    private fun nextCustomTab(): Uri? = shadowOf(app).nextStartedActivity
        ?.takeIf { it.hasExtra(CustomTabsIntent.EXTRA_SESSION) }?.data

    @Test
    fun failedMainPageShowsOfflineScreenAndRetryReloads() {
        val offline = activity.findViewById<View>(R.id.offline_retry)
        val client = webView.shadow.webViewClient

        // An error for a subresource must leave the offline screen hidden; only an error for the
        // page's own address, here the base URL with a trailing slash, shows it.
        client.onReceivedError(webView, -2, "net::ERR_CONNECTION_REFUSED", "$base/image.png")
        assertEquals(View.GONE, offline.visibility)

        client.onReceivedError(webView, -2, "net::ERR_CONNECTION_REFUSED", "$base/")
        assertEquals(View.VISIBLE, offline.visibility)
        assertTrue("native-offline-screen-showed" in mixpanelEvents("native-offline-screen-showed"))

        // Another URL is loaded first so that the retry shows up as a change of lastLoadedUrl;
        // retry is expected to load the base URL without the trailing slash.
        webView.loadUrl("about:blank")
        offline.performClick()
        assertEquals(View.GONE, offline.visibility)
        assertEquals(base, webView.shadow.lastLoadedUrl)
    }

    @Test
    fun linksStayOpenInCustomTabOrGoToAnApp() {
        val client = webView.shadow.webViewClient
        // The return value tells the web view whether the app took the link: false keeps pages of
        // the app's own host inside the web view, and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, "$base/board"))
        assertNull(shadowOf(app).nextStartedActivity)

        // Links to other hosts are taken and opened in a Custom Tab.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://docs.example.org/help"))
        assertEquals(Uri.parse("https://docs.example.org/help"), nextCustomTab())

        // A link with a custom scheme goes to the app that handles it, and a script naming the
        // matching event is expected to be evaluated in the page.
        assertTrue(client.shouldOverrideUrlLoading(webView, "whatsapp://send?phone=1"))
        assertEquals(Uri.parse("whatsapp://send?phone=1"), shadowOf(app).nextStartedActivity.data)
        assertTrue(webView.shadow.lastEvaluatedJavascript.contains("open_external_whatsapp_web"))

        shadowOf(app).checkActivities(true) // from here on, no app takes a link
        // Once no activity can resolve the scheme, the link is still taken but a not-found toast
        // is shown.
        assertTrue(client.shouldOverrideUrlLoading(webView, "viber://chat?number=1"))
        assertEquals(app.getString(R.string.dialog_external_app_not_found), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun newWindowOpensItsUrlInCustomTab() {
        // The web engine hands the new window a web view through the message, then navigates it
        val engine = Handler(Looper.getMainLooper()) { message ->
            val newWindow = (message.obj as WebView.WebViewTransport).webView
            // The new window's own WebViewClient must send its first navigation to a Custom Tab
            // rather than load it.
            shadowOf(newWindow).webViewClient.shouldOverrideUrlLoading(newWindow, object : WebResourceRequest {
                override fun getUrl() = Uri.parse("https://pay.example.org/checkout")
                override fun isForMainFrame() = true
                override fun isRedirect() = false
                override fun hasGesture() = true
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            })
            true
        }
        // Message.obtain binds the message to the handler above; under the onCreateWindow contract
        // the client puts a new web view in the transport and sends the message, which runs that
        // handler.
        val message = Message.obtain(engine).apply { obj = webView.WebViewTransport() }

        assertTrue(webView.shadow.webChromeClient.onCreateWindow(webView, false, true, message))
        // Runs the main looper so the sent message is handled before the check.
        idle()
        assertEquals(Uri.parse("https://pay.example.org/checkout"), nextCustomTab())
    }

    @Test
    fun fileChooserHandsPickedFilesBack() {
        // Starts as an empty array rather than null, so the final assertion proves the callback
        // received the picked URI.
        var picked: Array<Uri>? = emptyArray()
        // Minimal chooser parameters; createIntent gives the intent the client is expected to
        // start for a result.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }

        // Returning true tells the web view the app took over the chooser and will call the
        // callback itself.
        assertTrue(webView.shadow.webChromeClient.onShowFileChooser(webView, ValueCallback { picked = it }, params))
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.action)
        // Delivers a picked file as the activity result; its data URI is expected to reach the
        // stored callback once the main looper has run.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/1")))
        idle()
        assertArrayEquals(arrayOf(Uri.parse("content://media/1")), picked)
    }
}
