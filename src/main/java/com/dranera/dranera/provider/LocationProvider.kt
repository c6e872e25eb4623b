/*
 * Asks at runtime for coarse or fine location access on the given activity and turns the answer
 * into a Boolean. Each call makes one permission request with a random request code from 0 to 254
 * and suspends until the user answers. Only a grant gives true; a denial, a permanent denial or a
 * rationale prompt all give false.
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

object LocationProvider {
    suspend fun requestCoarseLocationPermission(activity: AppCompatActivity): Boolean {
        return when (PermissionManager.requestPermissions(
            activity,
            Random.nextInt(255),
            Manifest.permission.ACCESS_COARSE_LOCATION
        )) {
            is PermissionGranted -> true
            is PermissionDenied -> false
            is PermissionDeniedPermanently -> false
            is ShowRational -> false
        }
    }

    /**
     * Same mapping as the coarse request, applied to ACCESS_FINE_LOCATION alone.
     */
    suspend fun requestFineLocationPermission(activity: AppCompatActivity): Boolean {
        return when (PermissionManager.requestPermissions(
            activity,
            Random.nextInt(255),
            Manifest.permission.ACCESS_FINE_LOCATION
        )) {
            is PermissionGranted -> true
            is PermissionDenied -> false
            is ShowRational -> false
            is PermissionDeniedPermanently -> false
        }
    }
}
