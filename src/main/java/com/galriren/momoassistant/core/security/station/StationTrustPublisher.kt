package com.galriren.momoassistant.core.security.station

/**
 * Publisher xuất báo cáo Station.
 */
interface StationTrustPublisher {
    /**
     * Suspending, so it must be called from a coroutine or another suspend function.
     */
    suspend fun publish(report: StationTrustReport)
}
