/*
 * Holds the device replacement screen's current workflow step, device code, typed OTP, OTP error
 * message and busy flag.
 */
package com.galriren.momoassistant.presentation.security.devicereplacement

data class DeviceReplacementUiState(
    val workflow: CaseBWorkflowState = CaseBWorkflowState.Idle,
    val deviceCode: String = "",
    val otpInput: String = "",
    val otpError: String? = null,
    val isBusy: Boolean = false,
)
