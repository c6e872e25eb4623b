package com.dranera.dranera.web

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The web view of both fragments, with what the web app, its clients and the bridge rely on.
 */
class DraneraWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {
    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.setGeolocationEnabled(true)
        settings.setSupportMultipleWindows(true)
    }
}
