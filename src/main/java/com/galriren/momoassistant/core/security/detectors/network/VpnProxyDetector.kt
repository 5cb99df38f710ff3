package com.galriren.momoassistant.core.security.detectors.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.galriren.momoassistant.core.security.integrity.ThreatDetector
import com.galriren.momoassistant.core.security.trust.DetectorPriority
import com.galriren.momoassistant.core.security.trust.DetectorType
import com.galriren.momoassistant.core.security.trust.ThreatSignal

/**
 * Detector for traffic routed through a VPN or an HTTP proxy on the active network.
 */
class VpnProxyDetector(
    private val context: Context
) : ThreatDetector {

    override val detectorType: DetectorType = DetectorType.VPN_PROXY

    override val priority: DetectorPriority = DetectorPriority.NORMAL

    override suspend fun detect(): List<ThreatSignal> {
        return try {
            // With no ConnectivityManager or no active network, nothing is reported.
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return emptyList()
            val network = cm.activeNetwork ?: return emptyList()

            val vpnActive = cm.getNetworkCapabilities(network)
                ?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
            val proxyActive = !cm.getProxyForNetwork(network)?.host.isNullOrBlank()

            if (vpnActive || proxyActive) {
                listOf(ThreatSignal.VPN_OR_PROXY_ACTIVE)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            // A failed network read reports no signal.
            emptyList()
        }
    }
}
