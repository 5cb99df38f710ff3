/*
 * Result of setting the agent access PIN: success, a clash with the transaction PIN, or failure
 * with an optional message.
 */
package com.galriren.momoassistant.domain.model.security

sealed interface ConfigureAgentAccessPinResult {
    data object Success : ConfigureAgentAccessPinResult
    data object CollidesWithTransactionPin : ConfigureAgentAccessPinResult
    data class Failed(val message: String?) : ConfigureAgentAccessPinResult
}
