package com.galriren.momoassistant.core.network

/**
 * Detects network recovery: only triggers onRecovered after a prior onLost.
 * Pure logic — no Android dependencies, testable in isolation.
 */
class NetworkRecoveryDetector {
    private var hasObservedLoss = false

    fun onLost() {
        hasObservedLoss = true
    }

    /** Returns true if this available event follows a previously observed loss. */
    fun onAvailable(): Boolean {
        // Clearing the flag means several losses followed by availability trigger recovery only
        // once.
        val shouldTrigger = hasObservedLoss
        hasObservedLoss = false
        return shouldTrigger
    }
}
