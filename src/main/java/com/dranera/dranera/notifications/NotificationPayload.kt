package com.dranera.dranera.notifications

import kotlinx.serialization.Serializable

/**
 * A push the app shows itself; it travels in Intents as a Serializable extra.
 */
@Serializable
sealed class NotificationPayload : java.io.Serializable
