package com.galriren.momoassistant.core.security.sim

/**
 * Contract for SIM trust evaluation. lastReport is the only non-suspend read, so it is the one
 * callable outside a coroutine.
 */
interface SimTrustService {

    /** Runs an evaluation and returns the resulting report. */
    suspend fun evaluate(): SimTrustReport

    /** Non-suspend snapshot of the most recent report. */
    fun lastReport(): SimTrustReport?

    /** Invalidate internal cache, prompting re-evaluation on next access. */
    fun invalidateCache()

    /** Returns the current report. */
    suspend fun getCurrentReport(): SimTrustReport

    /** Register an observer to receive SimTrustReport updates. */
    fun registerObserver(observer: SimTrustObserver)

    /** Unregister a previously registered observer. */
    fun unregisterObserver(observer: SimTrustObserver)
}
