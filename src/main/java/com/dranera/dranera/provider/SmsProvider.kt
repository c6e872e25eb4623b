/*
 * Wraps the phone's SMS functions: waiting for one verification message through the SMS Retriever
 * API, sending messages with SmsManager, reading stored messages from the Telephony provider, and
 * checking whether the device has a GSM or CDMA radio. getVerificationSms suspends until either
 * the retriever start fails or a SmsVerificationReceiver it registers reports a message or a
 * timeout, after which that receiver unregisters itself. getSms asks for READ_SMS first, and only
 * when it is granted does querySms run with a WHERE clause built by createSelections. sendSms
 * likewise requests a permission before sending anything.
 */
package com.dranera.dranera.provider

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.provider.Telephony
import android.telephony.SmsManager
import android.telephony.TelephonyManager
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.dranera.dranera.provider.utils.convertToISODate
import com.dranera.dranera.web.bridge.entity.SendSmsRequest
import com.dranera.dranera.web.bridge.entity.SmsResponse
import com.eazypermissions.common.model.PermissionResult
import com.eazypermissions.coroutinespermission.PermissionManager
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.random.Random

object SmsProvider {

    /**
     * Waits for a verification sms using the SMS Retriever API.
     * Returns the message text, or null if the retriever could not be started or timed out.
     */
    suspend fun getVerificationSms(activity: AppCompatActivity) = suspendCoroutine<String?> { continuation ->
        val smsTask = SmsRetriever.getClient(activity).startSmsRetriever()
        // The receiver is registered only once the retriever has started, and the SEND_PERMISSION
        // argument limits it to broadcasts from senders holding that permission.
        smsTask.addOnSuccessListener {
            // start the listener for new sms
            activity.registerReceiver(
                SmsVerificationReceiver(continuation::resume),
                IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
                SmsRetriever.SEND_PERMISSION,
                null
            )
        }
        smsTask.addOnFailureListener {
            continuation.resume(null)
        }
    }

    /**
     * Sends sms to one or more receivers. Requires android.permission.SEND_SMS.
     */
    suspend fun sendSms(activity: AppCompatActivity, smsList: List<SendSmsRequest>) {
        // When permission is refused, this only logs and returns, so the caller cannot tell
        // whether anything was sent.
        val granted = PermissionProvider.requestSendSmsPermission(activity)

        if (!granted) {
            Log.e("SmsProvider", "Cant send sms. No permissions granted")
            return
        }

        val smsManager = SmsManager.getDefault()
        smsList.forEach {
            // divideMessage splits text too long for one SMS; a single part is sent as the
            // original string, and longer texts go out as a multipart message. Null intents mean
            // no sent or delivery status is reported.
            val parts = smsManager.divideMessage(it.message)
            if (parts.size == 1) {
                smsManager.sendTextMessage(it.recipient, null, it.message, null, null)
            } else {
                smsManager.sendMultipartTextMessage(it.recipient, null, parts, null, null)
            }
        }
    }

    /**
     * Returns the stored sms matching the given numbers and date range.
     * Returns an empty list if the read permission is not granted.
     */
    suspend fun getSms(activity: AppCompatActivity, forNumber: List<String>, startDate: Long? = null, endDate: Long? = null): List<SmsResponse> {
        // Gives a request code from 0 to 254 for this permission request.
        val requestCode = Random.nextInt(255)
        // Only a granted result queries the provider; denial, permanent denial and a rationale
        // request all yield an empty list.
        return when (PermissionManager.requestPermissions(activity, requestCode, Manifest.permission.READ_SMS)) {
            is PermissionResult.PermissionGranted -> querySms(activity, forNumber, startDate, endDate)
            is PermissionResult.PermissionDenied -> emptyList()
            is PermissionResult.PermissionDeniedPermanently -> emptyList()
            is PermissionResult.ShowRational -> emptyList()
        }
    }

    private fun querySms(context: AppCompatActivity, forNumber: List<String>, startDate: Long? = null, endDate: Long? = null): List<SmsResponse> {
        // Selection arguments and sort order are null, so the filter values are inlined by
        // createSelections and rows come in the provider's default order; a null cursor becomes an
        // empty list.
        val cursor = context.contentResolver.query(
            Telephony.Sms.CONTENT_URI,
            arrayOf(Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE, Telephony.Sms.TYPE),
            createSelections(forNumber, startDate, endDate),
            null,
            null
        ) ?: return emptyList()

        val mutableSmsList = mutableListOf<SmsResponse>()
        while (cursor.moveToNext()) { // Read the sms data and store it in the list
            val sender = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Sms.ADDRESS))
            val body = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Sms.BODY))
            val date = cursor.getLong(cursor.getColumnIndexOrThrow(Telephony.Sms.DATE)).convertToISODate()
            val type = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Sms.TYPE))
            // A type of "1" (inbox) maps to Inbox; any other value, such as "2", maps to Sent.
            mutableSmsList.add(SmsResponse(sender, body, date, if (type.contains("1")) SmsResponse.Type.Inbox else SmsResponse.Type.Sent))
        }
        cursor.close()
        return mutableSmsList
    }

    /**
     * For numbers ["123","456"] and startDate 100 this gives "(address LIKE '%123' OR address LIKE
     * '%456') AND date > 100000". The leading % matches any address ending in the number, such as
     * "+49123". With no numbers and no dates it returns an empty string.
     */
    private fun createSelections(forNumber: List<String>, startDate: Long? = null, endDate: Long? = null): String {
        val selectionList = mutableListOf<String>()
        if (forNumber.isNotEmpty()) {
            val numberSelection = mutableListOf<String>()
            forNumber.forEach {
                // Quotes are doubled so the number stays inside the SQL string literal
                numberSelection.add("${Telephony.Sms.ADDRESS} LIKE '%${it.replace("'", "''")}'")
            }
            selectionList.add("(${numberSelection.joinToString(" OR ")})")
        }
        if (startDate != null) {
            // startDate is taken in seconds and scaled to compare with DATE; both bounds are
            // exclusive.
            selectionList.add("${Telephony.Sms.DATE} > ${startDate * 1000}") // This is in unix milliseconds
        }
        if (endDate != null) {
            selectionList.add("${Telephony.Sms.DATE} < ${endDate * 1000}") // This is in unix milliseconds
        }

        return selectionList.joinToString(" AND ")
    }

    /**
     * Returns false if the service is not a TelephonyManager, and for phone types such as NONE or
     * SIP.
     */
    fun canSendSms(context: Context): Boolean {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return false

        return telephonyManager.phoneType == TelephonyManager.PHONE_TYPE_GSM
                || telephonyManager.phoneType == TelephonyManager.PHONE_TYPE_CDMA
    }

    /**
     * Passes the retrieved text, or null on timeout, to the callback given by getVerificationSms.
     */
    class SmsVerificationReceiver(private val result: (String?) -> Unit): BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
                val extras = intent.extras ?: return
                // Without extras or a status the broadcast is ignored and the receiver stays
                // registered.
                val status = extras[SmsRetriever.EXTRA_STATUS] as Status? ?: return

                when (status.statusCode) {
                    CommonStatusCodes.SUCCESS -> {
                        // Get SMS message contents
                        val message = extras[SmsRetriever.EXTRA_SMS_MESSAGE] as String
                        result(message)
                    }
                    CommonStatusCodes.TIMEOUT -> {
                        // Waiting for SMS timed out
                        result(null)
                    }
                }
                // Reached for every status code, including those that never call result.
                context.unregisterReceiver(this)
            }
        }
    }

}
