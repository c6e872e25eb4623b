/*
 * Serializable request naming the phone numbers whose call history is wanted; startDate falls back
 * to 0 when omitted.
 */
package com.dranera.dranera.web.bridge.entity

import kotlinx.serialization.Serializable

@Serializable
data class GetCallHistoryRequest(
    val phoneNumber: List<String>,
    val startDate: Long = 0
)
