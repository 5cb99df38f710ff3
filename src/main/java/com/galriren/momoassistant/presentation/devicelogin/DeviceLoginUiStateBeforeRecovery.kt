package com.galriren.momoassistant.presentation.devicelogin

// Merges the login and resend-code states, the current step and the pending code into the UI state.
internal fun uiStateBeforeRecovery(
    state: DeviceLoginUiState,
    loginState: DeviceLoginViewModel.LoginState,
    resendState: DeviceLoginViewModel.ResendCodeState,
    step: DeviceLoginStep,
    pendingCode: String
): DeviceLoginUiState {
    // Fields not named here keep their values from state; the resend and login states overwrite
    // any earlier values for the fields they supply.
    return state.copy(
        verificationCodeSentAt = resendState.sentAt,
        isResendingCode = resendState.resending,
        resendError = resendState.error,
        resendSuccessMessage = resendState.successMessage,
        isLoginMode = loginState.isLoginMode,
        loginError = loginState.error,
        isSubmittingLogin = loginState.submitting,
        availableStations = loginState.stations.orEmpty(),
        isBackendReachable = loginState.reachable,
        step = step,
        pendingCode = pendingCode
    )
}
