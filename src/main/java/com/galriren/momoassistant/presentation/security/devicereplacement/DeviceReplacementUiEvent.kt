package com.galriren.momoassistant.presentation.security.devicereplacement

/**
 * Événements UI du flux Case B.
 * Émis depuis les callbacks Compose vers le ViewModel.
 */
sealed interface DeviceReplacementUiEvent {
    /** Lance le workflow de réinitialisation Case B. */
    data object StartReplacement : DeviceReplacementUiEvent

    /** Réessaie l'opération précédente. */
    data object Retry : DeviceReplacementUiEvent

    /** Consulte le statut de la demande en cours. */
    data object CheckStatus : DeviceReplacementUiEvent

    /** Renseigne le code OTP saisi par l'utilisateur. */
    data class OtpCodeChanged(val code: String) : DeviceReplacementUiEvent

    /** Soumet le code OTP saisi. */
    data object SubmitOtp : DeviceReplacementUiEvent

    /** Demande l'envoi d'un nouveau code OTP. */
    data object ResendOtp : DeviceReplacementUiEvent

    /** Lance l'enrôlement du nouveau téléphone. */
    data object CompleteEnrollment : DeviceReplacementUiEvent

    /** Ferme le bandeau d'erreur. */
    data object DismissError : DeviceReplacementUiEvent
}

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
