/*
 * Holds one Mixpanel client for the app and wraps its tracking calls. identifyUser, trackEvent and
 * trackOpenFromDeeplink throw IllegalStateException if initialize has not run. trackOfflineMode
 * and flushEvents silently do nothing in that case.
 */
package com.dranera.dranera.analytic

import android.content.Context
import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.json.JSONObject

object AnalyticService {
    private var mixpanel: MixpanelAPI? = null

    const val CANCELED_REMINDER = "canceled-{card-type}-reminder"
    const val OPENED_REMINDER = "opened-{card-type}-reminder"
    const val SNOOZED_REMINDER = "snoozed-{card-type}-reminder"

    const val CARD_TYPE_PLACEHOLDER = "{card-type}"

    /**
     * Must run before any tracking call; DraneraApplication does this at startup.
     */
    fun initialize(context: Context, token: String) {
        mixpanel = MixpanelAPI.getInstance(context, token)
    }

    fun identifyUser(userId: String): Unit = mixpanel?.run {
        identify(userId)
        people.identify(userId)
    } ?: throw IllegalStateException("Mixpanel not initialized. Call initialize() first")

    fun trackEvent(
        eventWithPattern: String,
        boardType: String,
        properties: JSONObject
    ): Unit = mixpanel?.run {
        // Strips one trailing "s" from the board type. For example, board type "notes" becomes
        // "note", so the pattern "opened-{card-type}-reminder" turns into "opened-note-reminder".
        val cardType = boardType.replace(Regex("s$"), "")
        val eventName = eventWithPattern.replace(CARD_TYPE_PLACEHOLDER, cardType)
        track(eventName, properties)
    } ?: throw IllegalStateException("Mixpanel not initialized. Call initialize() first")

    fun trackOpenFromDeeplink(url: String): Unit {
        mixpanel?.run {
            trackMap("opened-from-deeplink", mapOf("url" to url))
        } ?: throw IllegalStateException("Mixpanel not initialized. Call initialize() first")
    }

    fun trackOfflineMode() {
        mixpanel?.track("native-offline-screen-showed")
    }

    fun flushEvents() {
        // Sends queued events now instead of waiting for Mixpanel's batching. MainActivity calls
        // this from onStop.
        mixpanel?.flush()
    }
}
