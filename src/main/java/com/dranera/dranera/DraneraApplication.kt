/*
 * Sets up process-wide services at startup: crash reporting is enabled except in debug builds,
 * then configuration, push handling and analytics are initialized.
 */
package com.dranera.dranera

import android.app.Application
import com.dranera.dranera.analytic.AnalyticService
import com.dranera.dranera.config.DraneraConfig
import com.dranera.dranera.notifications.PushService
import com.google.firebase.crashlytics.FirebaseCrashlytics

class DraneraApplication : Application() {
    override fun onCreate() {
        super.onCreate()

        FirebaseCrashlytics.getInstance().apply {
            setCrashlyticsCollectionEnabled(BuildConfig.BUILD_TYPE != "debug")
        }

        // Config is initialized before analytics because the analytics call below reads its
        // Mixpanel token from it.
        DraneraConfig.init(this)
        PushService.initialize(this)
        AnalyticService.initialize(this, DraneraConfig.getMixpanelToken())
    }
}
