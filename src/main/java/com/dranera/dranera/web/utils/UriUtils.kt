package com.dranera.dranera.web.utils

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

fun Uri.openInCustomTab(context: Context) {
    CustomTabsIntent.Builder().build().launchUrl(context, this)
}
