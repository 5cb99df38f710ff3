package com.galriren.momoassistant.core.security.trust

import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes

/**
 * Identifies each device threat detector and how long its result may be reused from the cache.
 * A ttl of zero is never cached; an infinite ttl is kept for the life of the process.
 */
enum class DetectorType(val ttl: Duration) {
    ROOT(Duration.INFINITE),
    SIGNATURE(Duration.INFINITE),
    PLAY_INTEGRITY(60.minutes),
    VPN_PROXY(Duration.ZERO),
    EMULATOR(Duration.INFINITE),
    ACCESSIBILITY(Duration.ZERO),
    DEVELOPER(5.minutes),
    ADB(5.minutes)
}
