package com.galriren.momoassistant.core.security.sim

/**
 * Nhận sự kiện khi trạng thái SIM Trust thay đổi.
 */
interface SimTrustObserver {
    /**
     * Not suspending, so a slow implementation blocks the caller that dispatches the event.
     */
    fun onSimTrustChanged(event: SimTrustEvent)
}
