/*
 * Serializable request of phone numbers and auth token; callTime becomes zero when missing from
 * decoded input.
 */
package com.dranera.dranera.web.bridge.entity

import kotlinx.serialization.Serializable

@Serializable
data class SaveCallHistoryRequest(
    val phoneNumber: List<String>,
    val callTime: Long = 0,
    val authToken: String
)
