/*
 * Exercises the JavaScript bridge of the main web view, calling each method by reflection as page
 * script would and reading the JSON answer the bridge sends back by evaluating a callback in the
 * page. Device data comes from TableProvider tables registered under the contacts, call log and
 * SMS authorities, and from Robolectric shadows of the package, telephony and SMS managers, with
 * permissions granted per test. Server-backed calls point DraneraConfig at a local HTTP server.
 * The secondary web view test plays the page's part, finishing a load or returning a script value
 * before the answer is awaited.
 */
package com.dranera.dranera.web.bridge

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.telephony.SmsManager
import android.telephony.TelephonyManager
import android.webkit.JavascriptInterface
import com.dranera.dranera.Host.app
import com.dranera.dranera.Host.fragment
import com.dranera.dranera.Host.idle
import com.dranera.dranera.Host.mainWebView
import com.dranera.dranera.Host.secondaryWebView
import com.dranera.dranera.Host.shadow
import com.dranera.dranera.Host.startMain
import com.dranera.dranera.Host.waitFor
import com.dranera.dranera.HostRunner
import com.dranera.dranera.R
import com.dranera.dranera.config.DraneraConfig
import com.dranera.dranera.web.SecondaryWebviewFragment
import com.dranera.standin.StandInServer
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.onesignal.OneSignal
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(HostRunner::class)
class WebBridgeTest {
    private val activity = startMain().get()
    private val webView = activity.mainWebView
    /**
     * Gives each call its own callback name, so an answer left over from an earlier call is never
     * taken for this one.
     */
    private var calls = 0

    /** Calls the bridge as the page does, off the main thread, and reads the answer the page got. */
    private fun call(method: String, vararg args: String, page: () -> Unit = {}): JSONObject {
        val bridge = webView.shadow.getJavascriptInterface(WebBridge.NAME)
        // Matched by name alone; the callback name is passed as the last argument, after the
        // string arguments.
        val target = bridge.javaClass.methods.first { it.name == method }
        // Page script can reach only annotated methods, so this keeps the test from calling one
        // the page couldn't.
        assertTrue(target.isAnnotationPresent(JavascriptInterface::class.java))
        val callback = "answer${++calls}"
        // Runs the method on another thread and joins it, as the web engine calls bridge methods
        // off the main thread; anything the bridge posts to the main thread runs in idle().
        Thread { target.invoke(bridge, *args, callback) }.apply { start() }.join()
        idle()
        // Lets a test answer for the page, such as finishing a load, before the callback is
        // awaited.
        page()
        // The bridge answers with a script like answer3({...}); prefix and closing parenthesis are
        // stripped to parse the object inside.
        val script = waitFor { webView.shadow.lastEvaluatedJavascript?.takeIf { it.startsWith("$callback(") } }!!
        return JSONObject(script.removePrefix("$callback(").removeSuffix(")"))
    }

    /**
     * Several methods put their payload in data as JSON text, which the tests parse again.
     */
    private fun JSONObject.data() = getString("data")

    private fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    private val callLog = listOf("number", "type", "date", "duration")

    @Test
    fun getContacts() {
        grant(Manifest.permission.READ_CONTACTS)
        val phone = "vnd.android.cursor.item/phone_v2"
        // Rows follow the contacts data table, one row per item told apart by mimetype. Only
        // contact 1 is expected back: contact 2 has no phone row and contact 3's number sits under
        // a mime type other than phone. Contact 1's accounts are expected to list only the type of
        // its messenger profile row, not the account type on its phone and email rows.
        TableProvider.register("com.android.contacts", listOf("mimetype", "contact_id", "display_name", "data1", "account_type", "account_name"),
            listOf(phone, 1, "Ann Lee", "+15550001", "com.google", "ann"),
            listOf("vnd.android.cursor.item/email_v2", 1, "Ann Lee", "ann@example.org", "com.google", "ann"),
            listOf("vnd.android.cursor.item/vnd.com.whatsapp.profile", 1, "Ann Lee", "x", "com.whatsapp", "ann"),
            listOf("vnd.android.cursor.item/email_v2", 2, "Bob Only-Mail", "bob@example.org", null, null),
            listOf("vnd.android.cursor.item/vnd.com.viber.voip.viber_out_call_none_viber", 3, "Viber Out", "+15550003", null, null))

        val contacts = JSONArray(call("getContacts").data())
        assertEquals(1, contacts.length())
        val ann = contacts.getJSONObject(0)
        assertEquals("Ann Lee", ann.getString("name"))
        assertEquals("[\"+15550001\"]", ann.getJSONArray("phoneNumbers").toString())
        assertEquals("[\"ann@example.org\"]", ann.getJSONArray("emails").toString())
        assertEquals("[\"com.whatsapp\"]", ann.getJSONArray("accounts").toString())
    }

    @Test
    fun getCallHistoryAndSaveIt() {
        grant(Manifest.permission.READ_CALL_LOG)
        TableProvider.register("call_log", callLog,
            listOf("+15550001", 1, 1_700_000_100_000, 42),
            listOf("+15550001", 2, 1_600_000_000_000, 5),
            listOf("+15550002", 3, 1_700_000_200_000, 0))

        // startDate is in seconds while the table's date is in milliseconds: the first row at
        // 1700000100000 ms comes after 1700000000 s and is kept, the second at 1600000000000 ms is
        // earlier and dropped, and the third has another number. The query's 5550001 is expected
        // to match +15550001, and type 1 to read as incoming.
        val history = JSONArray(call("getCallHistory", """{"phoneNumber":["5550001"],"startDate":1700000000}""").data())
        assertEquals(1, history.length())
        val entry = history.getJSONObject(0)
        assertEquals(listOf("+15550001", "incoming", 42, "2023-11-14T22:15:00.000Z"),
            listOf(entry.getString("phoneNumber"), entry.getString("callType"), entry.getInt("duration"), entry.getString("start")))
        // The server keeps the id of an item whose historyKey it already stores, so the key read
        // here is what makes repeated saves return the same ids.
        val key = entry.getString("historyKey")

        val server = StandInServer().start()
        try {
            DraneraConfig.setBaseUrl(server.baseUrl)
            val request = """{"phoneNumber":["5550001"],"callTime":1700000000,"authToken":"token-1"}"""
            val ids = JSONArray(call("saveCallHistory", request).data())
            assertEquals(1, ids.length())
            // Saving the same calls again gives back the same ids, so a repeated save adds no
            // entries on the server.
            assertEquals(ids.toString(), call("saveCallHistory", request).data())
            assertEquals(key, JSONArray(call("getCallHistory", """{"phoneNumber":["5550001"],"startDate":1700000000}""").data()).getJSONObject(0).getString("historyKey"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun smsAreSentReadAndChecked() {
        grant(Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS)
        // The phone's SIM: Robolectric has no SMS service to name the default SmsManager's subscription
        SmsManager::class.java.getDeclaredField("mSubId").apply { isAccessible = true }.setInt(SmsManager.getDefault(), 1)
        assertEquals("ok", call("sendSms", """{"recipient":"+15550001","message":"Hello"}""").getString("result"))
        val sent = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams
        assertEquals(listOf("+15550001", "Hello"), listOf(sent.destinationAddress, sent.text))

        // The third address holds a quote to check that the selection copes with quotes in
        // numbers; type 1 is expected to read as Inbox and 2 as Sent.
        TableProvider.register("sms", listOf("address", "body", "date", "type"),
            listOf("+15550001", "See you", 1_700_000_100_000, 1),
            listOf("+15550002", "Other", 1_700_000_100_000, 2),
            listOf("+1555'0001", "Quoted", 1_700_000_100_000, 2))
        // +15550002 matches neither query number and is left out; the quoted number is matched by
        // the query's 5'0001.
        val sms = JSONArray(call("getSms", """{"phoneNumber":["5550001","5'0001"],"startDate":1700000000}""").data())
        assertEquals(listOf("See you" to "Inbox", "Quoted" to "Sent"),
            (0 until sms.length()).map { sms.getJSONObject(it).let { m -> m.getString("message") to m.getString("type") } })

        val telephony = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        // canSendSms is expected to follow the phone type: a GSM phone can send, a phone with no
        // radio can't.
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_GSM)
        assertEquals("true", call("canSendSms").data())
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_NONE)
        assertEquals("false", call("canSendSms").data())

        // No Play services here: the SMS retriever can't start, so no verification SMS comes
        assertEquals("error", call("getVerificationSms").getString("result"))
    }

    @Test
    fun getMessengersNamesEachPackageOnce() {
        val packages = shadowOf(app.packageManager)
        // Two share activities of one package must yield that package once; each needs a SEND
        // text/plain filter to be found.
        for (activityName in listOf("com.whatsapp.Share", "com.whatsapp.Forward", "org.telegram.Share")) {
            val component = ComponentName(activityName.substringBeforeLast('.'), activityName)
            packages.addActivityIfNotPresent(component)
            packages.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_SEND, "text/plain"))
        }
        assertEquals("""["com.whatsapp","org.telegram"]""", call("getMessengers").data())
    }

    @Test
    fun permissionsAndRefusalsAnswerAsTheProvidersRule() {
        // A permission already granted answers ok; one whose rationale should be shown is expected
        // to answer error.
        grant(Manifest.permission.ACCESS_COARSE_LOCATION)
        assertEquals("ok", call("requestCoarseLocationPermission").getString("result"))
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        assertEquals("error", call("requestFineLocationPermission").getString("result"))

        // With contacts permission not granted and a rationale due, getContacts gives an empty
        // array rather than an error.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true)
        assertEquals("[]", call("getContacts").data())

        // A request without phoneNumber gives an error whose message names the missing field.
        val bad = call("getCallHistory", """{"startDate":1}""")
        assertEquals("error", bad.getString("result"))
        assertTrue(bad.getString("message").contains("phoneNumber"))
    }

    @Test
    fun identifyUserAndOneSignalIds() {
        // identifyUser is expected to set the distinct id of the Mixpanel instance for the release
        // key.
        assertEquals("ok", call("identifyUser", "user-7").getString("result"))
        assertEquals("user-7", MixpanelAPI.getInstance(app, app.getString(R.string.mixpanel_key_release)).distinctId)

        // The device registration, as OneSignal's server and FCM answer it on a phone
        OneSignal::class.java.getDeclaredMethod("updateUserIdDependents", String::class.java)
            .apply { isAccessible = true }.invoke(null, "player-1")
        val subscription = OneSignal::class.java.getDeclaredMethod("getCurrentSubscriptionState", Context::class.java)
            .apply { isAccessible = true }.invoke(null, app)
        subscription.javaClass.getDeclaredMethod("setPushToken", String::class.java)
            .apply { isAccessible = true }.invoke(subscription, "fcm-token-1")
        assertEquals("player-1", call("getOneSignalUserId").data())
        assertEquals("fcm-token-1", call("getOneSignalPushToken").data())
    }

    @Test
    fun secondaryWebViewThroughTheBridge() {
        val secondary = activity.secondaryWebView
        // The lambda runs after the bridge call returns but before its answer is awaited, so the
        // answer is expected only once the secondary page reports it has finished loading.
        val load = call("loadSecondaryWebView", "http://localhost:8765/widget") {
            assertEquals("http://localhost:8765/widget", secondary.shadow.lastLoadedUrl)
            secondary.shadow.webViewClient.onPageFinished(secondary, "http://localhost:8765/widget")
        }
        assertEquals("ok", load.getString("result"))
        // Injection likewise answers only after evaluateJavascript's callback gets the value,
        // given as the JSON text of a string.
        val inject = call("injectSecondaryWebView", "document.title") {
            assertEquals("document.title", secondary.shadow.lastEvaluatedJavascript)
            secondary.shadow.lastEvaluatedJavascriptCallback.onReceiveValue("\"Widget\"")
        }
        assertEquals("ok", inject.getString("result"))

        // Show and hide are checked through the secondary fragment's hidden state.
        assertEquals("ok", call("showSecondaryWebView").getString("result"))
        assertFalse(activity.fragment(SecondaryWebviewFragment::class.java).isHidden)
        assertEquals("ok", call("hideSecondaryWebView").getString("result"))
        assertTrue(activity.fragment(SecondaryWebviewFragment::class.java).isHidden)
    }
}
