/*
 * Callback interface through which observers receive device trust change events.
 */
package com.galriren.momoassistant.core.security.trust

interface DeviceTrustObserver {
    fun onTrustChanged(event: DeviceTrustEvent)
}
