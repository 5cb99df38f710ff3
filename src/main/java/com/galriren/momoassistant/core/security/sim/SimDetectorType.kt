package com.galriren.momoassistant.core.security.sim

import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes

/**
 * Identifies each SIM threat detector and how long its result may be reused from the cache.
 * A ttl of zero is never cached; an infinite ttl is kept for the life of the process.
 */
enum class SimDetectorType(val ttl: Duration) {
    IDENTITY(Duration.ZERO),
    CERTIFICATION(Duration.ZERO),
    SWAP(Duration.ZERO),
    FLAPPING(Duration.ZERO),
    OPERATOR(5.minutes),
    COUNTRY(5.minutes),
    NUMBER(5.minutes)
}
