// Stand-in for the permission library com.eazypermissions, which no registry serves: asks for
// runtime permissions through the activity's result registry and resumes with the outcome.
package com.eazypermissions.coroutinespermission

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.eazypermissions.common.model.PermissionResult
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

object PermissionManager {
    /**
     * Granted at once when every permission already is; ShowRational when one was refused before
     * and the system asks for an explanation; else the system dialog is shown, and a refusal is
     * permanent when the system won't ask again.
     */
    suspend fun requestPermissions(
        activity: AppCompatActivity,
        requestCode: Int,
        vararg permissions: String
    ): PermissionResult = withContext(Dispatchers.Main) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        when {
            missing.isEmpty() -> PermissionResult.PermissionGranted
            missing.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } ->
                PermissionResult.ShowRational
            else -> suspendCancellableCoroutine { continuation ->
                lateinit var launcher: ActivityResultLauncher<Array<String>>
                launcher = activity.activityResultRegistry.register(
                    "eazypermissions-$requestCode",
                    ActivityResultContracts.RequestMultiplePermissions()
                ) { results ->
                    launcher.unregister()
                    val refused = missing.filter { results[it] != true }
                    continuation.resume(
                        when {
                            refused.isEmpty() -> PermissionResult.PermissionGranted
                            refused.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } ->
                                PermissionResult.PermissionDenied
                            else -> PermissionResult.PermissionDeniedPermanently
                        }
                    )
                }
                continuation.invokeOnCancellation { launcher.unregister() }
                launcher.launch(missing.toTypedArray())
            }
        }
    }
}
