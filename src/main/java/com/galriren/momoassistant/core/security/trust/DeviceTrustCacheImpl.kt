/*
 * Keeps detector results in an in-memory map keyed by detector type, with the clock injectable for
 * tests. Expired entries are not swept in the background; an entry is only dropped when a read
 * finds it past its expiry.
 */
package com.galriren.momoassistant.core.security.trust

class DeviceTrustCacheImpl(
    private val clock: () -> Long = System::currentTimeMillis
) : DeviceTrustCache {
    private val cache = mutableMapOf<DetectorType, CachedDetectorResult>()

    override fun get(detector: DetectorType): CachedDetectorResult? {
        val cached = cache[detector] ?: return null
        val now = clock()
        // Long.MAX_VALUE marks an entry that never expires. Otherwise, with expiresAt at 1000 the
        // entry is still returned at clock 1000 and is removed at 1001.
        if (cached.expiresAt != Long.MAX_VALUE && now > cached.expiresAt) {
            cache.remove(detector)
            return null
        }
        return cached
    }

    override fun put(detector: DetectorType, result: CachedDetectorResult) {
        cache[detector] = result
    }

    override fun invalidate(detector: DetectorType) {
        cache.remove(detector)
    }

    override fun clear() {
        cache.clear()
    }
}
