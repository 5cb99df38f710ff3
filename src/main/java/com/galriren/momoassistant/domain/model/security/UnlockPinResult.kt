package com.galriren.momoassistant.domain.model.security

/**
 * Result of unlock prompts that yield the stored PIN.
 */
sealed interface UnlockPinResult {
    /**
     * CharArray equality is by identity, so equal PINs give unequal Success values.
     */
    data class Success(val pin: CharArray) : UnlockPinResult

    data object Cancelled : UnlockPinResult

    data object NotConfigured : UnlockPinResult

    data object KeyInvalidated : UnlockPinResult

    data class Failed(val message: String?) : UnlockPinResult
}
