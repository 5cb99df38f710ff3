/*
 * Keeps one cached result per detector type in an in-memory map. Entries expire lazily on read, by
 * comparing each entry's expiresAt against an injectable clock.
 */
package com.galriren.momoassistant.core.security.sim

/**
 * Tests can pass a fixed clock to control expiry.
 */
class SimTrustCacheImpl(
    private val clock: () -> Long = { System.currentTimeMillis() }
) : SimTrustCache {

    private val cache =
        mutableMapOf<
            SimDetectorType,
            SimCachedDetectorResult
            >()

    override fun get(
        detectorType: SimDetectorType
    ): SimCachedDetectorResult? {

        val cached =
            cache[detectorType]
                ?: return null

        // Long.MAX_VALUE marks an entry that never expires
        if (
            cached.expiresAt !=
            Long.MAX_VALUE
        ) {

            // The comparison is strict: with expiresAt 1000, the entry is still returned at time
            // 1000 and dropped at 1001.
            if (
                clock() >
                cached.expiresAt
            ) {

                // Expired entries are removed only here, when read; put never checks expiry.
                cache.remove(
                    detectorType
                )

                return null
            }
        }

        return cached
    }

    override fun put(
        detectorType: SimDetectorType,
        result:
        SimCachedDetectorResult
    ) {

        cache[detectorType] =
            result
    }

    override fun invalidate(
        detectorType: SimDetectorType
    ) {

        cache.remove(
            detectorType
        )
    }

    override fun clear() {

        cache.clear()
    }
}
