package com.dranera.dranera.config

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import com.dranera.dranera.R

object DraneraConfig {

    private const val PREF_URL = "base_url"
    private const val PREF_NAME = "app"

    private var context: Application? = null

    fun init(context: Application) {
        this.context = context
        if (context.getSharedPreferences(PREF_NAME, AppCompatActivity.MODE_PRIVATE)
                .getString(PREF_URL, null) == null) {
            setBaseUrl(context.getString(R.string.base_url))
        }
    }

    fun getBaseUrl(): String {
        return context?.getSharedPreferences(PREF_NAME, AppCompatActivity.MODE_PRIVATE)
            ?.getString(PREF_URL, null)
            ?: throw RuntimeException("Call DraneraConfig.init() first")
    }

    fun setBaseUrl(baseUrl: String): Boolean {
        return context?.getSharedPreferences(PREF_NAME, AppCompatActivity.MODE_PRIVATE)
            ?.edit()
            ?.putString(PREF_URL, baseUrl)
            ?.commit()
            ?: throw RuntimeException("Call DraneraConfig.init() first")
    }

    fun getMixpanelToken(): String {
        return context?.getString(R.string.mixpanel_key_release)
            ?: throw RuntimeException("Call DraneraConfig.init() first")
    }
}
