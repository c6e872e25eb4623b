/*
 * Serializable request holding one SMS recipient and the message text.
 */
package com.dranera.dranera.web.bridge.entity

import kotlinx.serialization.Serializable

@Serializable
data class SendSmsRequest(val recipient: String, val message: String)
