package com.dranera.api

import android.util.Log
import io.ktor.client.HttpClient
import io.ktor.client.features.logging.LogLevel
import io.ktor.client.features.logging.Logger
import io.ktor.client.features.logging.Logging

class PlatformHttpClient {
    internal val defaultLogger: Logger
        get() = object : Logger {
            override fun log(message: String) {
                Log.d("DraneraApi", message)
            }
        }

    val getClient = HttpClient {
        install(Logging) {
            logger = defaultLogger
            // ALL writes request and response headers and bodies to logcat under the DraneraApi
            // tag.
            level = LogLevel.ALL
        }
    }
}
