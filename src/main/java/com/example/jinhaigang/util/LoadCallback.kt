package com.example.jinhaigang.util

/**
 * Two hooks around a load: onLoadStart when it begins, onLoadEnd when it ends.
 */
interface LoadCallback {
    fun onLoadStart()
    fun onLoadEnd()

}
