/*
 * Serializable record of one message: phone number, text, date kept as a string, and inbox-or-sent
 * direction.
 */
package com.dranera.dranera.web.bridge.entity

import kotlinx.serialization.Serializable

@Serializable
data class SmsResponse (
    val phoneNumber: String,
    val message: String,
    val date: String,
    val type: Type
) {
    enum class Type {
        Inbox,
        Sent
    }
}
