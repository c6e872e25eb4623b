/*
 * Chrome client for the WebView that grants every geolocation prompt, copies page console output
 * to logcat, hands file picking to an injected handler, and turns new-window requests into a
 * custom-tab launch. For a new window it tries three URL sources in turn, chained with
 * onErrorResumeNext. First, a temporary WebView catches the popup's first navigation. If that
 * fails, it reads the focused link's href, and then the hit-test result. Each fallback Single runs
 * only if the previous one signals an error.
 */
package com.dranera.dranera.web.client

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Message
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.dranera.dranera.web.utils.openInCustomTab

import io.reactivex.Single

class MainWebChromeClient(private val fileOpenHandler: IFileOpenHandler) : WebChromeClient() {

    override fun onGeolocationPermissionsShowPrompt(
        origin: String,
        callback: GeolocationPermissions.Callback
    ) {
        // Always allow location.
        callback.invoke(origin, true, false)
    }

    /**
     * Returning true marks the message as handled by this client.
     */
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        Log.d("Web", "${consoleMessage.sourceId()}:${consoleMessage.lineNumber()} - ${consoleMessage.message()}")
        return true
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams
    ): Boolean {
        // Returning true tells the WebView the chooser is taken care of, so the handler becomes
        // responsible for eventually calling filePathCallback.
        fileOpenHandler.onShowFileChooser(webView, filePathCallback, fileChooserParams)
        return true
    }

    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean {
        getUrlFromWebviewCallback(resultMsg, view.context)
            .onErrorResumeNext(getUrlFromHandler(view))
            .onErrorResumeNext(getUrlFromHitTestResult(view))
            .doOnSuccess { it.openInCustomTab(view.context) }
            .subscribe()

        // The request is always claimed, and the popup itself is never displayed. Only its
        // resolved URL is opened outside the WebView.
        return true
    }

    private fun getUrlFromHandler(webView: WebView): Single<Uri> =
        Single.create { emitter ->
            val href = webView.handler.obtainMessage()
            // The WebView fills the message's data bundle with the focused node's link. A missing
            // url key makes this source fail, so the chain moves on to the hit test.
            webView.requestFocusNodeHref(href)
            href.data.getString("url")
                ?.let { emitter.onSuccess(Uri.parse(it)) }
                ?: emitter.onError(Throwable())
        }

    private fun getUrlFromHitTestResult(webView: WebView): Single<Uri> = Single.create { emitter ->
        webView.hitTestResult.extra
            ?.let { emitter.onSuccess(Uri.parse(it)) }
            ?: emitter.onError(Throwable())
    }

    // A throwaway WebView receives the new window and reports its first navigation URL.
    private fun getUrlFromWebviewCallback(resultMsg: Message, context: Context): Single<Uri> =
        Single.create { emitter ->
            val newWebView = WebView(context)
            newWebView.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    // Only the first navigation counts: the URL is emitted, the temporary view is
                    // destroyed, and returning false leaves the load to proceed.
                    emitter.onSuccess(request.url)
                    newWebView.destroy()
                    return false
                }
            }
            // Placing newWebView in the transport and sending the message makes the page's new
            // window load into that view.
            val transport = resultMsg.obj as WebView.WebViewTransport
            transport.webView = newWebView
            resultMsg.sendToTarget()
        }

    /**
     * Contract for the component that shows a file picker and later feeds its activity result
     * back. onResult is not called anywhere in this class.
     */
    interface IFileOpenHandler {
        fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams)

        fun onResult(resultCode: Int, intent: Intent)

    }

}
