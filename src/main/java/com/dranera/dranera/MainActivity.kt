/*
 * Hosts two web-view fragments stacked in one container and shows one at a time. Each incoming
 * intent goes to the shared WebViewModel after the notification it came from is cleared. The
 * public show, hide, load and inject methods post their work with runOnUiThread, so callers on
 * other threads can use them. Loading and injecting always target the secondary fragment, which
 * stays hidden until showSecondaryWebView swaps it in. On stop, cookies and queued analytics
 * events are flushed.
 */
package com.dranera.dranera

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.webkit.CookieManager
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import com.dranera.dranera.analytic.AnalyticService
import com.dranera.dranera.notifications.PushService
import com.dranera.dranera.web.SecondaryWebviewFragment
import com.dranera.dranera.web.WebViewFragment
import com.dranera.dranera.web.WebViewModel

class MainActivity : AppCompatActivity() {
    companion object {
        private const val TAG = "MainActivity"
    }

    private val webViewModel: WebViewModel by viewModels()

    private val primaryWebviewFragment = WebViewFragment.newInstance()
    private val secondaryWebviewFragment = SecondaryWebviewFragment.newInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        removeNotification(intent)
        webViewModel.setIntent(this, intent)

        // replace clears the container before adding the primary fragment. The secondary fragment
        // is then added on top but hidden, so both stay attached and only one is visible.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, primaryWebviewFragment)
            .add(R.id.container, secondaryWebviewFragment)
            .show(primaryWebviewFragment)
            .hide(secondaryWebviewFragment)
            .commit()
    }

    /**
     * Intents delivered to the already running activity get the same notification clearing and
     * view-model handling as onCreate.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.d(TAG, "New intent handling")


        removeNotification(intent)
        webViewModel.setIntent(this, intent)
    }

    override fun onStop() {

        CookieManager.getInstance().flush();
        AnalyticService.flushEvents()
        super.onStop()
    }

    fun showSecondaryWebView() {
        runOnUiThread {
            // commitNowAllowingStateLoss applies the swap immediately. It does not throw if the
            // activity's state has already been saved.
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.enter_from_right,
                    R.anim.exit_to_left
                )
                .show(secondaryWebviewFragment)
                .hide(primaryWebviewFragment)
                .commitNowAllowingStateLoss()
        }
    }

    fun hideSecondaryWebView() {
        runOnUiThread {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.enter_from_left,
                    R.anim.exit_to_right
                )
                .show(primaryWebviewFragment)
                .hide(secondaryWebviewFragment)
                .commitNowAllowingStateLoss()
        }
    }

    fun loadSecondaryWebView(url: String, resultCallback: () -> Unit) {
        runOnUiThread {
            secondaryWebviewFragment.loadUrl(url, resultCallback)
        }
    }

    fun injectSecondaryWebView(js: String, resultCallback: () -> Unit) {
        runOnUiThread {
            secondaryWebviewFragment.injectJs(js, resultCallback)
        }
    }

    private fun removeNotification(intent: Intent) {
        // A missing extra reads as 0, so only positive IDs cancel a notification.
        val notificationId = intent.getIntExtra(PushService.EXTRA_NOTIFICATION_ID, 0)
        if (notificationId > 0) {
            NotificationManagerCompat.from(this).cancel(notificationId)
        }
    }
}
