package com.dranera.dranera.notifications

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.dranera.dranera.Host.app
import com.dranera.dranera.Host.idle
import com.dranera.dranera.Host.notifications
import com.dranera.dranera.Host.push
import com.dranera.dranera.Host.waitFor
import com.dranera.dranera.HostRunner
import com.dranera.dranera.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The call screen as the call push's notification opens it. */
@RunWith(HostRunner::class)
class CallActivityTest {
    private fun openCall(): CallActivity {
        push("", "", PushTest.callData(secondsAgo = 0))
        val intent = shadowOf(waitFor { notifications.firstOrNull() }!!.contentIntent).savedIntent
        return Robolectric.buildActivity(CallActivity::class.java, intent).setup().get().also { idle() }
    }

    @Test
    fun grantedCallPermissionDials() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        val activity = openCall()

        assertTrue(notifications.isEmpty())
        val call = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals(Uri.parse("tel:+15550001"), call.data)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun refusedCallPermissionShowsWhyAndSettings() {
        val activity = openCall()
        val title = activity.findViewById<TextView>(R.id.call_title)
        val settings = activity.findViewById<View>(R.id.btn_settings)
        assertEquals(app.getString(R.string.remote_call_permission_request), title.text)
        assertEquals(View.GONE, settings.visibility)

        // The system dialog is refused with "don't ask again"
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CALL_PHONE), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertEquals(app.getString(R.string.remote_call_permission_denied_permanent), title.text)
        assertEquals(View.VISIBLE, settings.visibility)
        assertFalse(activity.isFinishing)

        settings.performClick()
        val details = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        assertEquals(Uri.parse("package:${app.packageName}"), details.data)

        // Refused before: the system asks for a reason first
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true)
        val again = Robolectric.buildActivity(CallActivity::class.java, activity.intent).setup().get()
        idle()
        assertEquals(app.getString(R.string.remote_call_permission_denied_rational), again.findViewById<TextView>(R.id.call_title).text)
        again.findViewById<View>(R.id.btn_cancel).performClick()
        assertTrue(again.isFinishing)
    }
}
