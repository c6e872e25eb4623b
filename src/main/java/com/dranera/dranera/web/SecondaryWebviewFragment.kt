package com.dranera.dranera.web

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.dranera.dranera.databinding.FragmentSecondaryWebBinding

/**
 * A second web view that the web app loads pages and scripts into, shown over the main one on
 * request (MainActivity).
 */
class SecondaryWebviewFragment : Fragment() {
    companion object {
        fun newInstance() = SecondaryWebviewFragment()
    }

    private lateinit var binding: FragmentSecondaryWebBinding
    private var pageLoadedCallback: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSecondaryWebBinding.inflate(inflater, container, false)
        binding.secondaryWebview.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                pageLoadedCallback?.invoke()
                pageLoadedCallback = null
            }
        }
        return binding.root
    }

    fun loadUrl(url: String, resultCallback: () -> Unit) {
        pageLoadedCallback = resultCallback
        binding.secondaryWebview.loadUrl(url)
    }

    fun injectJs(js: String, resultCallback: () -> Unit) {
        binding.secondaryWebview.evaluateJavascript(js) { resultCallback() }
    }
}
