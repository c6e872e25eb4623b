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
            // Headers and bodies carry tokens: they go to logcat under the DraneraApi tag only
            // where that tag is loggable at DEBUG (adb shell setprop log.tag.DraneraApi DEBUG).
            level = if (Log.isLoggable("DraneraApi", Log.DEBUG)) LogLevel.ALL else LogLevel.NONE
        }
    }
}
