/*
 * Defines a store of cached detector results keyed by detector type, with lookup, replacement,
 * single removal and full clearing.
 */
package com.galriren.momoassistant.core.security.sim

interface SimTrustCache {

    fun get(
        detectorType: SimDetectorType
    ): SimCachedDetectorResult?

    fun put(
        detectorType: SimDetectorType,
        result: SimCachedDetectorResult
    )

    fun invalidate(
        detectorType: SimDetectorType
    )

    fun clear()
}
