package com.dranera.dranera.web.bridge

import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.lifecycle.lifecycleScope
import com.apollographql.apollo.api.Input
import com.dranera.api.DraneraApi
import com.dranera.dranera.MainActivity
import com.dranera.dranera.analytic.AnalyticService
import com.dranera.dranera.config.DraneraConfig
import com.dranera.dranera.notifications.PushService
import com.dranera.dranera.provider.CallHistoryItem
import com.dranera.dranera.provider.CallHistoryProvider
import com.dranera.dranera.provider.ContactsProvider
import com.dranera.dranera.provider.LocationProvider
import com.dranera.dranera.provider.MessengersProviders
import com.dranera.dranera.provider.SmsProvider
import com.dranera.dranera.web.bridge.entity.BridgeResponse
import com.dranera.dranera.web.bridge.entity.CallHistoryResponse
import com.dranera.dranera.web.bridge.entity.GetCallHistoryRequest
import com.dranera.dranera.web.bridge.entity.SaveCallHistoryRequest
import com.dranera.dranera.web.bridge.entity.SendSmsRequest
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonPrimitive
import type.CallHistoryInput

/**
 * The page's way to the phone, added to the main web view as "DraneraBridge". Each method takes
 * its request (JSON text) and, last, the name of a JavaScript function, which gets the
 * BridgeResponse JSON once the work is done.
 */
class WebBridge(private val activity: MainActivity, private val webView: WebView) {
    companion object {
        const val NAME = "DraneraBridge"
    }

    // Empty lists and other defaults are sent too, so the page always finds every field
    private val json = Json { encodeDefaults = true }

    /** Runs the job in the activity's lifecycle scope and hands its answer to the callback. */
    private fun answer(callback: String, job: suspend () -> String) {
        activity.lifecycleScope.launch {
            val response = try {
                job()
            } catch (e: Exception) {
                BridgeResponse.fail(e.message ?: e.javaClass.simpleName)
            }
            webView.evaluateJavascript("$callback($response)", null)
        }
    }

    private suspend fun callHistory(phoneNumbers: List<String>, since: Long) =
        CallHistoryProvider.getCallHistory(activity, phoneNumbers, since).map {
            CallHistoryResponse(
                phoneNumber = it.phoneNumber,
                callType = json.encodeToJsonElement(CallHistoryItem.CallType.serializer(), it.callType).jsonPrimitive.content,
                // A call log entry is named by its number and start
                historyKey = "${it.phoneNumber}_${it.date}",
                duration = it.duration,
                start = it.date
            )
        }

    @JavascriptInterface
    fun getContacts(callback: String) = answer(callback) {
        BridgeResponse.success(json.encodeToString(ContactsProvider.getContacts(activity)))
    }

    @JavascriptInterface
    fun getCallHistory(request: String, callback: String) = answer(callback) {
        val (phoneNumbers, startDate) = json.decodeFromString<GetCallHistoryRequest>(request)
        BridgeResponse.success(json.encodeToString(callHistory(phoneNumbers, startDate)))
    }

    @JavascriptInterface
    fun saveCallHistory(request: String, callback: String) = answer(callback) {
        val (phoneNumbers, callTime, authToken) = json.decodeFromString<SaveCallHistoryRequest>(request)
        val items = callHistory(phoneNumbers, callTime).map {
            CallHistoryInput(
                phoneNumber = Input.fromNullable(it.phoneNumber),
                callType = Input.fromNullable(it.callType),
                historyKey = Input.fromNullable(it.historyKey),
                duration = Input.fromNullable(it.duration),
                start = Input.fromNullable(it.start)
            )
        }
        val saved = DraneraApi(DraneraConfig.getBaseUrl()).addCallHistory(authToken, items)
        BridgeResponse.success(json.encodeToString(saved.saveCallHistoryFilterNotNull().orEmpty().map { it.id }))
    }

    @JavascriptInterface
    fun sendSms(request: String, callback: String) = answer(callback) {
        SmsProvider.sendSms(activity, listOf(json.decodeFromString<SendSmsRequest>(request)))
        BridgeResponse.success()
    }

    @JavascriptInterface
    fun getSms(request: String, callback: String) = answer(callback) {
        val (phoneNumbers, startDate) = json.decodeFromString<GetCallHistoryRequest>(request)
        BridgeResponse.success(json.encodeToString(SmsProvider.getSms(activity, phoneNumbers, startDate)))
    }

    @JavascriptInterface
    fun getVerificationSms(callback: String) = answer(callback) {
        SmsProvider.getVerificationSms(activity)?.let { BridgeResponse.success(it) }
            ?: BridgeResponse.fail("No verification SMS came")
    }

    @JavascriptInterface
    fun canSendSms(callback: String) = answer(callback) {
        BridgeResponse.success(SmsProvider.canSendSms(activity).toString())
    }

    @JavascriptInterface
    fun getMessengers(callback: String) = answer(callback) {
        BridgeResponse.success(json.encodeToString(MessengersProviders.getMessengersList(activity)))
    }

    @JavascriptInterface
    fun requestCoarseLocationPermission(callback: String) = answer(callback) {
        if (LocationProvider.requestCoarseLocationPermission(activity)) BridgeResponse.success()
        else BridgeResponse.fail("Location permission refused")
    }

    @JavascriptInterface
    fun requestFineLocationPermission(callback: String) = answer(callback) {
        if (LocationProvider.requestFineLocationPermission(activity)) BridgeResponse.success()
        else BridgeResponse.fail("Location permission refused")
    }

    @JavascriptInterface
    fun identifyUser(userId: String, callback: String) = answer(callback) {
        AnalyticService.identifyUser(userId)
        BridgeResponse.success()
    }

    @JavascriptInterface
    fun getOneSignalUserId(callback: String) = answer(callback) {
        BridgeResponse.success(PushService.getOneSignalUserId())
    }

    @JavascriptInterface
    fun getOneSignalPushToken(callback: String) = answer(callback) {
        BridgeResponse.success(PushService.getOneSignalPushToken())
    }

    @JavascriptInterface
    fun showSecondaryWebView(callback: String) = answer(callback) {
        activity.showSecondaryWebView()
        BridgeResponse.success()
    }

    @JavascriptInterface
    fun hideSecondaryWebView(callback: String) = answer(callback) {
        activity.hideSecondaryWebView()
        BridgeResponse.success()
    }

    @JavascriptInterface
    fun loadSecondaryWebView(url: String, callback: String) = answer(callback) {
        suspendCoroutine { done -> activity.loadSecondaryWebView(url) { done.resume(Unit) } }
        BridgeResponse.success()
    }

    @JavascriptInterface
    fun injectSecondaryWebView(js: String, callback: String) = answer(callback) {
        suspendCoroutine { done -> activity.injectSecondaryWebView(js) { done.resume(Unit) } }
        BridgeResponse.success()
    }
}
