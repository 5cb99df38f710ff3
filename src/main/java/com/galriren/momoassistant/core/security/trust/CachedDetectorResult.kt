/*
 * Pairs a detector's result with the time it was cached and its expiry time.
 */
package com.galriren.momoassistant.core.security.trust

data class CachedDetectorResult(
    val detector: DetectorType,
    val result: DetectorResult,
    val cachedAt: Long,
    val expiresAt: Long
)
