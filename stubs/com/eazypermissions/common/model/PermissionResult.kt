// Stand-in for the permission library com.eazypermissions, which no registry serves: the outcome
// of PermissionManager.requestPermissions.
package com.eazypermissions.common.model

sealed class PermissionResult {
    /** Every permission asked for is granted. */
    object PermissionGranted : PermissionResult()

    /** Refused this time; asking again may still show the system dialog. */
    object PermissionDenied : PermissionResult()

    /** Refused for good ("don't ask again"): only the app's settings can grant it now. */
    object PermissionDeniedPermanently : PermissionResult()

    /** Refused before: the app should explain why it needs the permission before asking again. */
    object ShowRational : PermissionResult()
}
