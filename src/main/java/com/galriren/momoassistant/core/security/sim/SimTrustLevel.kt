package com.galriren.momoassistant.core.security.sim

/**
 * Mức tin cậy của SIM, được suy ra từ điểm qua [SimTrustPolicy.resolveLevel].
 */
enum class SimTrustLevel {
    /**
     * Listed from most to least trusted; reordering changes each ordinal and compareTo order.
     */
    HIGH,
    MEDIUM,
    LOW
}
