package com.dranera.dranera.provider.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Milliseconds since the epoch as an ISO 8601 date in UTC, e.g. 0 gives 1970-01-01T00:00:00.000Z.
 */
fun Long.convertToISODate(): String =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }
        .format(Date(this))
