package com.galriren.momoassistant.core.security.station

/**
 * Receives every StationTrustEvent subtype, so implementations branch on the sealed type.
 */
interface StationTrustObserver {
    /**
     * Thông báo khi có StationTrustEvent phát sinh.
     */
    fun onStationTrustChanged(event: StationTrustEvent)
}
