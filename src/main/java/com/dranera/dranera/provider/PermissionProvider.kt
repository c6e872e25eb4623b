/*
 * Asks at runtime for permission to send SMS on the given activity and suspends until the user
 * answers.
 */
package com.dranera.dranera.provider

import android.Manifest
import androidx.appcompat.app.AppCompatActivity
import com.eazypermissions.common.model.PermissionResult.PermissionDenied
import com.eazypermissions.common.model.PermissionResult.PermissionDeniedPermanently
import com.eazypermissions.common.model.PermissionResult.PermissionGranted
import com.eazypermissions.common.model.PermissionResult.ShowRational
import com.eazypermissions.coroutinespermission.PermissionManager
import kotlin.random.Random

object PermissionProvider {
    /**
     * Returns true only on a grant; a denial, a permanent denial or a rationale prompt all return
     * false. The request code is random, from 0 to 254.
     */
    suspend fun requestSendSmsPermission(activity: AppCompatActivity): Boolean {
        return when (PermissionManager.requestPermissions(
            activity,
            Random.nextInt(255),
            Manifest.permission.SEND_SMS
        )) {
            is PermissionGranted -> true
            is PermissionDenied -> false
            is PermissionDeniedPermanently -> false
            is ShowRational -> false
        }
    }
}
