package com.galriren.momoassistant.presentation.security.pinsetup

/**
 * Returns a new state for each event. Submit changes nothing here.
 */
internal fun reducePinSetupState(state: PinSetupUiState, event: PinSetupUiEvent): PinSetupUiState {
    return when (event) {
        is PinSetupUiEvent.ProfileChanged -> state.copy(
            selectedProfileId = event.profileId,
            errorMessage = null
        )
        is PinSetupUiEvent.PinChanged -> {
            // Typing while no profile is selected is ignored.
            val selectedProfile = state.selectedProfile ?: return state
            val maxLength = selectedProfile.country.pinLengthPolicy.maxLength
            val currentEntry = state.entriesByProfile[selectedProfile.id] ?: PinEntry()
            // Keeps only digits, cut to the country's max length: "12-345" with max 4 gives
            // "1234". Entries are keyed by profile, so switching profiles keeps each one's input.
            state.copy(entriesByProfile = state.entriesByProfile + (selectedProfile.id to currentEntry.copy(pin = event.value.filter(Char::isDigit).take(maxLength))))
        }
        is PinSetupUiEvent.ConfirmPinChanged -> {
            val selectedProfile = state.selectedProfile ?: return state
            val maxLength = selectedProfile.country.pinLengthPolicy.maxLength
            val currentEntry = state.entriesByProfile[selectedProfile.id] ?: PinEntry()
            state.copy(entriesByProfile = state.entriesByProfile + (selectedProfile.id to currentEntry.copy(confirmPin = event.value.filter(Char::isDigit).take(maxLength))))
        }
        is PinSetupUiEvent.Submit -> state
        PinSetupUiEvent.DismissError -> state.copy(errorMessage = null)
    }
}
