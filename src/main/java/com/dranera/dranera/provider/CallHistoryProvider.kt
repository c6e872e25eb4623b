/*
 * Reads the device call log after asking for READ_CALL_LOG and returns the matching calls as
 * CallHistoryItem values, filtered by number suffix and an optional time range. getCallHistory
 * asks for the permission and runs queryCallHistory only on a grant; every other outcome gives an
 * empty list. queryCallHistory builds its WHERE clause with createSelections, binds the number
 * patterns as arguments and maps each cursor row to an item.
 */
package com.dranera.dranera.provider

import android.Manifest
import android.provider.CallLog
import androidx.appcompat.app.AppCompatActivity
import com.dranera.dranera.provider.utils.convertToISODate
import com.eazypermissions.common.model.PermissionResult
import com.eazypermissions.coroutinespermission.PermissionManager
import kotlin.random.Random

object CallHistoryProvider {
	suspend fun getCallHistory(activity: AppCompatActivity, forNumber: List<String>, startDate: Long? = null, endDate: Long? = null): List<CallHistoryItem> {
		// The request code is random in 0..254 and drawn afresh on each call.
		val requestCode = Random.nextInt(255)
		return when (PermissionManager.requestPermissions(
			activity,
			requestCode,
			Manifest.permission.READ_CALL_LOG
		)) {
			is PermissionResult.PermissionGranted -> {
				queryCallHistory(activity, forNumber, startDate, endDate)
			}
			is PermissionResult.ShowRational -> emptyList()
			is PermissionResult.PermissionDenied -> emptyList()
			is PermissionResult.PermissionDeniedPermanently -> emptyList()
		}
	}

	private fun queryCallHistory(context: AppCompatActivity, forNumber: List<String>, startDate: Long? = null, endDate: Long? = null): List<CallHistoryItem> {
		val query = context.contentResolver.query(
			CallLog.Calls.CONTENT_URI,
			arrayOf(CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION),
			createSelections(forNumber, startDate, endDate),
			forNumber.map { "%$it" }.toTypedArray(),
			null
		) ?: return emptyList()

		val res: MutableList<CallHistoryItem> = mutableListOf()
		while (query.moveToNext()) {
			val phoneNumber = query.getString(query.getColumnIndex(CallLog.Calls.NUMBER))
			val durationInSeconds = query.getLong(query.getColumnIndex(CallLog.Calls.DURATION)).toInt()
			val date = query.getLong(query.getColumnIndex(CallLog.Calls.DATE)).convertToISODate()
			val callType = when (query.getInt(query.getColumnIndex(CallLog.Calls.TYPE))) {
					CallLog.Calls.INCOMING_TYPE -> CallHistoryItem.CallType.INCOMING
					CallLog.Calls.OUTGOING_TYPE -> CallHistoryItem.CallType.OUTGOING
					CallLog.Calls.MISSED_TYPE -> CallHistoryItem.CallType.MISSED
					CallLog.Calls.REJECTED_TYPE -> CallHistoryItem.CallType.REJECTED
					CallLog.Calls.BLOCKED_TYPE -> CallHistoryItem.CallType.BLOCKED
					else -> CallHistoryItem.CallType.INCOMING
				}
			res.add(CallHistoryItem(phoneNumber, callType, durationInSeconds, date))
		}
		query.close()

		return res
	}

	// Number patterns are bound as selection arguments, in the order of forNumber
	private fun createSelections(forNumber: List<String>, startDate: Long? = null, endDate: Long? = null): String {
		val res = mutableListOf<String>()
		if (forNumber.isNotEmpty())
			res.add("(${forNumber.map { "${CallLog.Calls.NUMBER} LIKE ?" }.joinToString(" OR ")})")
		if (startDate != null)
			// Both bounds are multiplied by 1000, so times given in seconds reach the millisecond
			// scale of CallLog.Calls.DATE; a startDate of 1700 gives DATE > 1700000. Both bounds
			// are exclusive.
			res.add("${CallLog.Calls.DATE} > ${startDate * 1000}")
		if (endDate != null)
			res.add("${CallLog.Calls.DATE} < ${endDate * 1000}")

		// With two numbers and a start date the clause reads "(number LIKE ? OR number LIKE ?) AND
		// date > ..."; with no filters it is an empty string.
		return res.joinToString(" AND ")
	}
}
