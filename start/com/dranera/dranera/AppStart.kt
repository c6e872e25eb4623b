package com.dranera.dranera

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The app's start in its host, Robolectric: the manifest's Application, then the activity that the
 * launcher intent (or the deep link given as -Dlink=...) resolves to; prints what the screen shows.
 * Run: mvn -q test -Dtest=AppStart [-Dlink=dranera://open?openUrl=...]
 */
@RunWith(HostRunner::class)
class AppStart {
    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val link = System.getProperty("link")
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // A link that no intent filter takes reaches the launcher activity as its data, as from a push
        val intent = if (link.isNullOrEmpty()) launcher
            else Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.packageName)
                .takeIf { it.resolveActivity(app.packageManager) != null } ?: launcher.setData(Uri.parse(link))
        val component = intent.resolveActivity(app.packageManager)
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(component.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get() as FragmentActivity
        shadowOf(Looper.getMainLooper()).idle()

        val shown = activity.supportFragmentManager.fragments.first { !it.isHidden }
        val view = shown.requireView()
        println("Application: ${app.javaClass.name}")
        println("Activity: ${activity.javaClass.name} from $intent")
        println("Fragment shown: ${shown.javaClass.simpleName}")
        println("Web view loaded: ${shadowOf(view.findViewById<WebView>(R.id.webview)).lastLoadedUrl}")
        println("Offline screen shown: ${view.findViewById<View>(R.id.offline_retry).visibility == View.VISIBLE}")
    }
}
