package com.galriren.momoassistant.core.security.trust

/**
 * Thang điểm tin cậy của thiết bị.
 */
enum class DeviceTrustLevel {
    /**
     * HIGH is declared first, so it has the lowest ordinal.
     */
    HIGH,
    MEDIUM,
    LOW
}
