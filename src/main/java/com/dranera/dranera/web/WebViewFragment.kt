package com.dranera.dranera.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.dranera.dranera.MainActivity
import com.dranera.dranera.analytic.AnalyticService
import com.dranera.dranera.databinding.FragmentWebBinding
import com.dranera.dranera.web.bridge.WebBridge
import com.dranera.dranera.web.client.MainWebChromeClient
import com.dranera.dranera.web.client.MainWebViewClient

/**
 * The main web view: shows the web app at the base URL, the offline screen when it can't be
 * loaded, and the deep links that MainActivity hands to WebViewModel.
 */
class WebViewFragment : Fragment(), MainWebChromeClient.IFileOpenHandler {
    companion object {
        private const val REQUEST_FILE_CHOOSER = 1

        fun newInstance() = WebViewFragment()
    }

    private val webViewModel: WebViewModel by activityViewModels()

    private lateinit var binding: FragmentWebBinding
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentWebBinding.inflate(inflater, container, false)
        val webView = binding.webview

        // The client knows the base URL it was made with: a deep link may change it, so each gets a new one
        fun newWebViewClient() = MainWebViewClient(webViewModel.baseUrl) { ok ->
            binding.offline.visibility = if (ok) View.GONE else View.VISIBLE
            if (!ok) AnalyticService.trackOfflineMode()
        }
        webView.webViewClient = newWebViewClient()
        webView.webChromeClient = MainWebChromeClient(this)
        webView.addJavascriptInterface(WebBridge(requireActivity() as MainActivity, webView), WebBridge.NAME)

        binding.offlineRetry.setOnClickListener {
            binding.offline.visibility = View.GONE
            webView.loadUrl(webViewModel.baseUrl)
        }

        webView.loadUrl(webViewModel.baseUrl)
        webViewModel.deeplink.observe(viewLifecycleOwner) { link ->
            webView.webViewClient = newWebViewClient()
            if (link != null && !webViewModel.isUrlEqual(webView.url, link)) {
                webView.loadUrl(link)
            }
        }
        return binding.root
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams
    ) {
        this.filePathCallback = filePathCallback
        startActivityForResult(fileChooserParams.createIntent(), REQUEST_FILE_CHOOSER)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_FILE_CHOOSER) {
            onResult(resultCode, data ?: Intent())
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResult(resultCode: Int, intent: Intent) {
        // Several picked files come as clip data, one as the intent's data; a cancel gives null.
        val clipData = intent.clipData
        val files = when {
            resultCode != Activity.RESULT_OK -> null
            clipData != null -> Array(clipData.itemCount) { clipData.getItemAt(it).uri }
            else -> intent.data?.let { arrayOf(it) }
        }
        filePathCallback?.onReceiveValue(files)
        filePathCallback = null
    }
}
