package com.galriren.momoassistant.core.security.sim

/**
 * Phát hành report SIM Trust.
 */
interface SimTrustPublisher {
    /**
     * Suspending, so implementations may do I/O; callers need a coroutine.
     */
    suspend fun publish(report: SimTrustReport)
}
