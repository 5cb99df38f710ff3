/*
 * Holds one cached SIM detector result with the times it was stored and expires.
 */
package com.galriren.momoassistant.core.security.sim

data class SimCachedDetectorResult(
    val detectorType: SimDetectorType,
    val result: SimDetectorResult,
    val cachedAt: Long,
    val expiresAt: Long
)
