/*
 * Stores at most one cached result per detector type, with removal of one entry or of all entries.
 */
package com.galriren.momoassistant.core.security.trust

interface DeviceTrustCache {
    fun get(detector: DetectorType): CachedDetectorResult?
    fun put(detector: DetectorType, result: CachedDetectorResult)
    fun invalidate(detector: DetectorType)
    fun clear()
}
