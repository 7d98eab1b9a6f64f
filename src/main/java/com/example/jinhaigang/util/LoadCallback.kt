package com.example.jinhaigang.util

/**
 * Two hooks on the network state: showNetworkDialog when it is lost, onLoadEnd when it is back.
 */
interface LoadCallback {
    fun showNetworkDialog()
    fun onLoadEnd()

}
