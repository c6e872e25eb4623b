/*
 * WebView client that keeps links on the base URL's host inside the WebView, opens other http or
 * https links in a custom tab, and sends any other scheme to an external app with ACTION_VIEW. It
 * times each page load with a Firebase Performance trace, started in onPageStarted and stopped in
 * onPageFinished. It also reports load health through the httpStatus callback. Every intercepted
 * navigation reports true, and an error whose failing URL equals the base URL reports false.
 */
package com.dranera.dranera.web.client

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.dranera.dranera.R
import com.dranera.dranera.web.utils.openInCustomTab
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import com.google.firebase.perf.metrics.Trace

class MainWebViewClient(baseUrl: String, private val httpStatus: (ok: Boolean) -> Unit) : WebViewClient() {

    // Firebase Performance trace for page loading
    private var webLoadingTrace: Trace = Firebase.performance.newTrace("web_page_loading")
    /**
     * Only this URI's host is used for routing; its trimmed string form is used for error
     * matching.
     */
    private val baseUri = Uri.parse(baseUrl)

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        // Both overloads funnel into the string version, so the routing rules live in one place.
        return shouldOverrideUrlLoading(view, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // Each navigation attempt resets the status to healthy, clearing an earlier false from
        // onReceivedError.
        httpStatus(true)
        val targetUri = Uri.parse(url)
        /* Same host stays in the WebView, other web links open in a custom tab,
            other schemes (e.g. whatsapp) go to an external app. */
        var override = true
        // Only host strings are compared, so scheme, port and path are ignored. A base URI without
        // a host never matches, which sends every link out of the WebView.
        if ((baseUri.host != null) && (baseUri.host == targetUri.host)) {
            override = false
        } else if (URLUtil.isNetworkUrl(targetUri.toString())) {
            // Override stays true, so the WebView itself does not load the link.
            targetUri.openInCustomTab(view.context)
        } else {
            try {
                // The page's own tracking object records the WhatsApp hand-off first.
                // evaluateJavascript runs asynchronously and its result is discarded.
                if (targetUri.scheme == "whatsapp") {
                    view.evaluateJavascript(
                        "window.servicy.FirebaseTracking.TrackEvent('open_external_whatsapp_web')",
                        /* resultCallback = */ null
                    )
                }
                val intent = Intent(Intent.ACTION_VIEW, targetUri)
                view.context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // When no app handles the scheme, the user gets a short toast, and the URL still
                // is not loaded in the WebView.
                Log.i("MainWebViewClient", "No client requested")
                Toast.makeText(view.context, R.string.dialog_external_app_not_found, Toast.LENGTH_SHORT).show()
            }
        }

        return override
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // A stopped trace can't start again: each page load gets its own
        webLoadingTrace = Firebase.performance.newTrace("web_page_loading")
        webLoadingTrace.putAttribute("url", url)
        webLoadingTrace.start()
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        webLoadingTrace.stop()
    }

    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        super.onReceivedError(view, errorCode, description, failingUrl)

        // Trailing slashes are stripped from both sides, so a failing URL ending in "/app" matches
        // a base ending in "/app/". Errors for any other URL leave the status unchanged.
        val failingUrlNormalised = failingUrl?.removeSuffix(suffix = "/")
        val baseUrl = baseUri.toString().removeSuffix(suffix = "/")

        if (failingUrlNormalised == baseUrl) {
            Log.e("MainWebViewClient", "Fatal error loading $failingUrl")
            httpStatus(false)
        }
    }
}
