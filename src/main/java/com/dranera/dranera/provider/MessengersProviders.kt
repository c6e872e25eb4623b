/*
 * Lists the distinct package names of installed activities that accept a plain-text ACTION_SEND
 * intent; the text extra plays no part in which activities match.
 */
package com.dranera.dranera.provider

import android.content.Context
import android.content.Intent

object MessengersProviders {
    fun getMessengersList(context: Context): List<String> = with (Intent()) {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, "test")
        type = "text/plain"
        context.packageManager.queryIntentActivities(this, 0)
            .map { it.activityInfo.packageName }
            .distinct()
    }
}
