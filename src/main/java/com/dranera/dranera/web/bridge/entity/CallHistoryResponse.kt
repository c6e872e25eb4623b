/*
 * Serializable record of one call-history entry: phone number, call type, history key, integer
 * duration and start as text.
 */
package com.dranera.dranera.web.bridge.entity

import kotlinx.serialization.Serializable

@Serializable
data class CallHistoryResponse(
    val phoneNumber: String,
    val callType: String,
    val historyKey: String,
    val duration: Int,
    val start: String
)
