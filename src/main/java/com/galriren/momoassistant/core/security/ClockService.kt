package com.galriren.momoassistant.core.security

import java.time.Instant

/**
 * Single source of time for business logic, so tests can supply a fixed clock.
 */
interface ClockService {
    fun nowMillis(): Long

    /** ISO-8601 UTC form of [nowMillis], e.g. 2024-05-01T10:15:30.123Z. */
    fun nowIsoString(): String = Instant.ofEpochMilli(nowMillis()).toString()
}
