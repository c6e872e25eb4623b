/*
 * Holds one reminder's data for a notification, including the reminder string and the auth token
 * used when snoozing it.
 */
package com.dranera.dranera.notifications

import kotlinx.serialization.Serializable

@Serializable
data class ReminderPayload (
    val reminders: String,
    val statsMetainfo: String,
    val boardType: String,
    val cards: List<String>,
    val authToken: String,
    val boards: List<String>,
    val timestamp: String
): NotificationPayload()
