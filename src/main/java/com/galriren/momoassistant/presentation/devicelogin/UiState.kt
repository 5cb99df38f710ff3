package com.galriren.momoassistant.presentation.devicelogin

import com.galriren.momoassistant.presentation.devicelogin.DeviceLoginViewModel.PasswordResetState
import com.galriren.momoassistant.presentation.devicelogin.DeviceLoginViewModel.RecoveryState

/**
 * The copy keeps every other field of state; recovery, reset and stationId values always overwrite
 * those in state, even when empty or null.
 */
internal fun DeviceLoginViewModel.uiState(
    state: DeviceLoginUiState,
    recovery: RecoveryState,
    reset: PasswordResetState,
    stationId: String,
): DeviceLoginUiState = state.copy(
    recoveryEmail = recovery.email,
    recoveryError = recovery.error,
    recoverySubmitting = recovery.submitting,
    recoverySentAt = recovery.sentAt,
    recoveryResending = recovery.resending,
    resetEmail = reset.email,
    resetRequestError = reset.requestError,
    resetSubmittingRequest = reset.submittingRequest,
    resetConfirmError = reset.confirmError,
    resetSubmittingConfirm = reset.submittingConfirm,
    stationId = stationId,
)
