package com.galriren.momoassistant.core.security.sim

/**
 * Detector priority ordering.
 */
enum class SimDetectorPriority {
    /**
     * Declared from most to least urgent, so enum comparisons rank CRITICAL first.
     */
    CRITICAL, HIGH, NORMAL, LOW
}
