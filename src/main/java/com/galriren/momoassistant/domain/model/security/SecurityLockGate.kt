package com.galriren.momoassistant.domain.model.security

/**
 * Whether background security lock behavior is active.
 */
interface SecurityLockGate {
    /**
     * A function rather than a value, so each call may return a different answer.
     */
    fun isEnabled(): Boolean
}
