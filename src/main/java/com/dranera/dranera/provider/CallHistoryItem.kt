/*
 * Serializable record of one call-log entry holding number, call type, duration and date string;
 * each call type serializes as its lowercase name, such as "missed".
 */
package com.dranera.dranera.provider

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CallHistoryItem(val phoneNumber: String, val callType: CallType, val duration: Int, val date: String) {
	@Serializable
	enum class CallType {
		@SerialName("incoming")
		INCOMING,

		@SerialName("outgoing")
		OUTGOING,

		@SerialName("missed")
		MISSED,

		@SerialName("rejected")
		REJECTED,

		@SerialName("blocked")
		BLOCKED,
	}
}
