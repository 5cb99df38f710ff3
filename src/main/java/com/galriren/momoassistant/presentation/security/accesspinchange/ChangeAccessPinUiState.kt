/*
 * Immutable screen snapshot whose defaults mean a fresh start: current-PIN step, nothing failed,
 * submitting or done.
 */
package com.galriren.momoassistant.presentation.security.accesspinchange

data class ChangeAccessPinUiState(
    val step: ChangeAccessPinStep = ChangeAccessPinStep.CURRENT_PIN,
    val error: String? = null,
    val isSubmitting: Boolean = false,
    val success: Boolean = false
)
