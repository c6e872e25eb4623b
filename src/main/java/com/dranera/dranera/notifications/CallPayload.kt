package com.dranera.dranera.notifications

import kotlinx.serialization.Serializable

@Serializable
data class CallPayload(
    val phoneNumber: String,
    val contactName: String,
    val timestamp: Long
): NotificationPayload()
