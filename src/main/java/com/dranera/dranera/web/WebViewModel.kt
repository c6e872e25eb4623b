/*
 * Turns an incoming Intent into a web URL and publishes it through the deeplink LiveData.
 * setIntent starts a coroutine in viewModelScope that calls getUrlFromIntent, which prefers a
 * Firebase Dynamic Link when Play Services are available and otherwise uses the intent data. It
 * then resolves a relative path against the base URL, handles the brand scheme's openUrl and
 * baseUrl queries, or accepts an absolute URL only when its host matches the current base URL.
 * Because baseUrl reads DraneraConfig on every access, a baseUrl deep link changes it for all
 * later calls.
 */
package com.dranera.dranera.web

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dranera.dranera.R
import com.dranera.dranera.analytic.AnalyticService
import com.dranera.dranera.config.DraneraConfig
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class WebViewModel : ViewModel() {

	companion object {
		private const val TAG = "WebViewModel"
		private const val SCHEME_BRAND = "dranera"
		private const val QUERY_OPEN = "openUrl"
		private const val QUERY_CHANGE_URL = "baseUrl"
	}

	private val _deeplink = MutableLiveData<String?>()
	val deeplink: LiveData<String?>
		get() = _deeplink

	val baseUrl: String
		get() = DraneraConfig.getBaseUrl()

	/**
	 * The result arrives asynchronously, and only a non-null URL is tracked and posted, so a
	 * failed lookup leaves the previous deeplink value in place.
	 */
	fun setIntent(context: Context, intent: Intent) {
		viewModelScope.launch {
			val url = getUrlFromIntent(context, intent)

			if (url != null) {
				AnalyticService.trackOpenFromDeeplink(url)
				_deeplink.value = url
			}
        }
    }

	fun isUrlEqual(currentUrl: String?, newUrl: String?): Boolean {
        if (currentUrl == null || newUrl == null) {
            return false
        }

        if (currentUrl == newUrl) {
            return true
        }

        val currentUri = Uri.parse(currentUrl)
        val newUri = Uri.parse(newUrl)

		if (currentUri.scheme != newUri.scheme) {
			return false
		}

		if (currentUri.host != newUri.host) {
			return false
		}

		if (currentUri.path != newUri.path) {
			return false
		}

		// Together, the two loops require both URLs to have the same set of non-source keys with
		// equal first values.
		for (param in currentUri.queryParameterNames) {
			if (param == "source") {
				continue
			}

			val currentValue = currentUri.getQueryParameter(param)
			val newValue = newUri.getQueryParameter(param)

			if (newValue == null) {
				return false
			}

			if (currentValue != newValue) {
				return false
			}
		}

		// Ignore "source"
		for (param in newUri.queryParameterNames) {
			if (param == "source") {
				continue
			}

			val currentValue = currentUri.getQueryParameter(param)
			val newValue = newUri.getQueryParameter(param)

			if (currentValue == null) {
				return false
			}

			if (currentValue != newValue) {
				return false
			}
		}

		return true
    }

	private suspend fun getUrlFromIntent(context: Context, intent: Intent): String? {
		val playServicesAvailable = GoogleApiAvailability.getInstance()
			.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
		var dynamicUri: Uri? = null

		if (playServicesAvailable) {
			// await suspends until Firebase resolves the intent, and link is null when the intent
			// carries no dynamic link.
			dynamicUri = Firebase.dynamicLinks
				.getDynamicLink(intent)
				.await()
				?.link
        }

		val directUri = intent.data
		// A dynamic link takes priority over intent.data, and with neither there is no URL.
		val uri = dynamicUri ?: directUri ?: return null

        if (uri.isRelative) {
			return baseUrl + uri
        } else if (uri.scheme != null && uri.scheme == SCHEME_BRAND) {
            // openUrl is checked before baseUrl, so a link carrying both only opens, and the
            // openUrl value is returned with no host check.
            val deeplink = when {
				uri.queryParameterNames.contains(QUERY_OPEN) -> uri.getQueryParameter(QUERY_OPEN)!!
				uri.queryParameterNames.contains(QUERY_CHANGE_URL) -> {
					val url = uri.getQueryParameter(QUERY_CHANGE_URL)!!
					// Only the app's own server host, or a host under it, may become the base URL
					val ownHost = Uri.parse(context.getString(R.string.base_url)).host
					val host = Uri.parse(url).host
					// Example: with own host "app.com", both "app.com" and "m.app.com" pass, but
					// "evilapp.com" fails because the suffix test needs the leading dot.
					if (ownHost == null || host == null || (host != ownHost && !host.endsWith(".$ownHost"))) {
						Log.i(TAG, "Intent's base url is not the app's server: $url")
						return null
					}

					Log.i(TAG, "Intent contains new base url: $url")
					DraneraConfig.setBaseUrl(url)

					url
				}
				else -> {
					Log.i(TAG, "Intent doesn't contain the valid deep link")
					null
				}
            }

            return deeplink
        }

		val baseUri = Uri.parse(baseUrl)

		// Absolute non-brand URLs pass only on an exact host match with the current base URL, so
		// subdomains are rejected here.
		return if (baseUri.host != null && baseUri.host == uri.host) {
			Log.i(TAG, "URL from intent: $uri")
			uri.toString()
		} else {
			Log.i(TAG, "Deep link doesn't match the current base URL")
			null
		}
    }
}
