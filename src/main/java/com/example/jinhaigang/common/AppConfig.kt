/*
 * One shared object holds the session token and the latest network flags. setToken turns null into
 * an empty string, so token is never null. getAppId gives the package name, or an empty string
 * before the app context exists.
 */
package com.example.jinhaigang.common

import com.example.jinhaigang.MyApplication

/**
 * The login token held in memory (read back from the "application" preferences by the base
 * screens) and the network state that NetworkConnectChangedReceiver records.
 */
object AppConfig {
    class NetworkState {
        var wifiEnabled = false
        var wifiConnected = false
        var mobileConnected = false
        var networkAvailable = false
    }

    @JvmField
    val networkState = NetworkState()

    private var tokenValue = ""

    val token: String
        get() = tokenValue

    @JvmStatic
    fun setToken(token: String?) {
        tokenValue = token ?: ""
    }

    fun getAppId(): String = MyApplication.getAppContext()?.packageName ?: ""
}
