/*
 * Declares a trust service that evaluates the device, returns the current or last report,
 * registers observers and clears its cache.
 */
package com.galriren.momoassistant.core.security.trust

interface DeviceTrustService {
    suspend fun evaluate(): DeviceTrustReport
    suspend fun getCurrentReport(): DeviceTrustReport
    fun lastReport(): DeviceTrustReport?
    fun registerObserver(observer: DeviceTrustObserver)
    fun unregisterObserver(observer: DeviceTrustObserver)
    fun invalidateCache()
}
