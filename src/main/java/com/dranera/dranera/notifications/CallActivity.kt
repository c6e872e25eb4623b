package com.dranera.dranera.notifications

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.lifecycleScope
import com.dranera.dranera.R
import com.dranera.dranera.databinding.ActivityCallBinding
import com.eazypermissions.common.model.PermissionResult
import com.eazypermissions.coroutinespermission.PermissionManager
import kotlin.random.Random
import kotlinx.coroutines.launch

class CallActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCallBinding
    private val payload: CallPayload
        get() = intent.getSerializableExtra(EXTRA_PAYLOAD) as CallPayload
    private val notificationId: Int
        get() = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        window.addFlags(
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCallBinding.inflate(layoutInflater)
        setContentView(binding.root)

        NotificationManagerCompat
            .from(this)
            .cancel(notificationId)

        binding.btnCancel.setOnClickListener {
            finish()
        }

        binding.btnSettings.setOnClickListener {
            val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri
            startActivity(intent)
        }

        binding.callTitle.text = getString(R.string.remote_call_permission_request)

        lifecycleScope.launch {
            when (val result = PermissionManager.requestPermissions(
                this@CallActivity,
                Random.nextInt(255),
                Manifest.permission.CALL_PHONE
            )) {
                is PermissionResult.PermissionGranted -> {
                    makeCall(payload.phoneNumber)
                    finish()
                }
                is PermissionResult.PermissionDenied -> {
                    binding.btnSettings.visibility = View.VISIBLE
                    binding.callTitle.text = getString(R.string.remote_call_permission_denied)
                }
                is PermissionResult.PermissionDeniedPermanently -> {
                    binding.btnSettings.visibility = View.VISIBLE
                    binding.callTitle.text = getString(R.string.remote_call_permission_denied_permanent)
                }
                is PermissionResult.ShowRational -> {
                    binding.btnSettings.visibility = View.VISIBLE
                    binding.callTitle.text = getString(R.string.remote_call_permission_denied_rational)
                }
            }
        }
    }

    private fun makeCall(phoneNumber: String) {
        val intent = Intent(Intent.ACTION_CALL)
        intent.data = Uri.parse("tel:$phoneNumber")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    companion object {
        private const val EXTRA_PAYLOAD = "payload"
        private const val EXTRA_NOTIFICATION_ID = "notification_id"

        fun getIntent(context: Context, payload: CallPayload, notificationId: Int): Intent {
            return Intent(context, CallActivity::class.java)
                .apply {
                    putExtra(EXTRA_PAYLOAD, payload)
                    putExtra(EXTRA_NOTIFICATION_ID, notificationId)
                }
        }
    }
}
