package com.galriren.momoassistant.presentation.security.devicereplacement

/**
 * Non-digits are stripped and input is capped at OTP_MAX_LENGTH, so "12-34 567" becomes "123456".
 * Any edit clears the OTP error.
 */
fun reduceDeviceReplacementState(
    state: DeviceReplacementUiState,
    event: DeviceReplacementUiEvent,
): DeviceReplacementUiState = when (event) {
    is DeviceReplacementUiEvent.OtpCodeChanged ->
        state.copy(
            otpInput = event.code.filter { it.isDigit() }.take(OTP_MAX_LENGTH),
            otpError = null,
        )

    DeviceReplacementUiEvent.DismissError ->
        state.copy(otpError = null)

    // These events return the state unchanged here.
    DeviceReplacementUiEvent.StartReplacement,
    DeviceReplacementUiEvent.SubmitOtp,
    DeviceReplacementUiEvent.ResendOtp,
    DeviceReplacementUiEvent.CheckStatus,
    DeviceReplacementUiEvent.CompleteEnrollment,
    DeviceReplacementUiEvent.Retry,
    -> state
}

private const val OTP_MAX_LENGTH = 6
