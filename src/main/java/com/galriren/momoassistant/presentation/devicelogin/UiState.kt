/*
 * Merges the recovery and password-reset sub-states and the station id into a copy of the base
 * DeviceLoginUiState; fields not listed here keep the base state's values.
 */
package com.galriren.momoassistant.presentation.devicelogin

import com.galriren.momoassistant.presentation.devicelogin.DeviceLoginViewModel.PasswordResetState
import com.galriren.momoassistant.presentation.devicelogin.DeviceLoginViewModel.RecoveryState

internal fun DeviceLoginViewModel.uiState(
    state: DeviceLoginUiState,
    recovery: RecoveryState,
    reset: PasswordResetState,
    stationId: String,
): DeviceLoginUiState = state.copy(
    recoveryEmail = recovery.email,
    recoveryError = recovery.error,
    isSubmittingRecovery = recovery.submitting,
    recoveryCodeSentAt = recovery.sentAt,
    isResendingRecoveryCode = recovery.resending,
    passwordResetEmail = reset.email,
    passwordResetRequestError = reset.requestError,
    isSubmittingPasswordResetRequest = reset.submittingRequest,
    passwordResetConfirmError = reset.confirmError,
    isSubmittingPasswordResetConfirm = reset.submittingConfirm,
    passwordResetSuccessMessage = reset.successMessage,
    stationId = stationId,
)
