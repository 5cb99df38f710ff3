package com.galriren.momoassistant.domain.model.security

/**
 * Production default: automatic security lock is not enabled.
 */
object ProductionSecurityLockGate : SecurityLockGate {
    /**
     * Always false, so background security lock never activates through this gate.
     */
    override fun isEnabled(): Boolean = false
}
