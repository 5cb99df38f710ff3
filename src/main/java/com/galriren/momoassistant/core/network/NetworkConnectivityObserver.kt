/*
 * Registers for the default network and calls onRecovered when a network becomes available after a
 * loss, using NetworkRecoveryDetector to remember whether a loss was seen. start registers at most
 * once per instance.
 */
package com.galriren.momoassistant.core.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network

class NetworkConnectivityObserver(
    private val context: Context,
    private val onRecovered: () -> Unit
) {
    private var registered = false

    private val recoveryDetector = NetworkRecoveryDetector()

    fun start() {
        if (registered) return
        registered = true
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.registerDefaultNetworkCallback(callback)
    }

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onLost(network: Network) {
            recoveryDetector.onLost()
        }

        override fun onAvailable(network: Network) {
            // An available event with no earlier loss, such as one delivered at registration, does
            // not trigger onRecovered.
            if (recoveryDetector.onAvailable()) onRecovered()
        }
    }
}
