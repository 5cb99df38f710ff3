/*
 * Runs PIN setup for the selected wallet profile, with one MutableStateFlow holding all screen
 * state. The profile collector and submit write to that flow directly, while every other event
 * goes through the pure reducePinSetupState. Typing only edits the entry of the profile that is
 * selected at that moment, so a profile has to be selected before edits have any effect. Submit
 * reads a snapshot of the state, checks it, and then awaits the use case in viewModelScope. Its
 * result becomes either success, a quiet reset when cancelled, or a typed error.
 */
package com.galriren.momoassistant.presentation.security.pinsetup

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galriren.momoassistant.domain.model.PinLengthPolicy
import com.galriren.momoassistant.domain.model.security.BiometricAuthResultType
import com.galriren.momoassistant.domain.repository.ActiveWalletProfileRepository
import com.galriren.momoassistant.domain.usecase.security.ConfigurePinUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * PIN setup ViewModel with per-wallet PIN entries.
 *
 * Validates the PIN length against the country's [PinLengthPolicy]
 * and the confirmation match locally before calling
 * [ConfigurePinUseCase].
 *
 * State updates for all other events dispatch through
 * [reducePinSetupState]; this class owns the coroutine + the
 * use-case call.
 *
 * Subscribes to [ActiveWalletProfileRepository.observeAll] in `init`;
 * each emission replaces the profile list and keeps the current
 * selection if that profile still exists, otherwise selects the
 * first profile.
 */
class PinSetupViewModel(
    private val configurePinUseCase: ConfigurePinUseCase,
    private val activeWalletProfileRepository: ActiveWalletProfileRepository
) : ViewModel() {

    /**
     * All writes go through update, an atomic read-modify-write, so the profile collector and
     * submit coroutines never overwrite each other's changes.
     */
    private val _uiState = MutableStateFlow(PinSetupUiState())
    val uiState: StateFlow<PinSetupUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // Collection runs until viewModelScope is cancelled. For example, if id 5 is selected
            // and the list becomes [3, 7], the selection moves to 3. An empty list sets the
            // selection to null, which turns edits and submit into no-ops.
            activeWalletProfileRepository.observeAll().collect { profiles ->
                _uiState.update { state ->
                    val selectedId = state.selectedProfileId
                        ?.takeIf { id -> profiles.any { it.id == id } }
                        ?: profiles.firstOrNull()?.id
                    state.copy(
                        profiles = profiles,
                        selectedProfileId = selectedId
                    )
                }
            }
        }
    }

    /**
     * Single dispatch entry point. [PinSetupUiEvent.Submit] launches
     * the use-case call; everything else is a pure state
     * reduction over [reducePinSetupState].
     */
    fun onEvent(event: PinSetupUiEvent) {
        // Submit carries a FragmentActivity for the use case, so it stays out of the pure reducer,
        // which returns the state unchanged for it.
        when (event) {
            is PinSetupUiEvent.Submit -> submit(event.host)
            else -> _uiState.update { reducePinSetupState(it, event) }
        }
    }

    private fun submit(host: FragmentActivity) {
        val current = _uiState.value
        // If no profile is selected, for example when the list is empty, submit does nothing and
        // sets no error.
        val selected = current.selectedProfile ?: return
        val policy = selected.country.pinLengthPolicy

        // Length is checked before the match. A pin of "12" with a confirmation of "34" reports
        // WrongLength, not Mismatch, when 2 is outside the policy.
        if (!policy.contains(current.pin.length)) {
            _uiState.update {
                it.copy(
                    error = PinSetupError.WrongLength(
                        country = selected.country,
                        policy = policy
                    )
                )
            }
            return
        }
        if (current.pin != current.confirmPin) {
            _uiState.update { it.copy(error = PinSetupError.Mismatch) }
            return
        }

        // The coroutine uses the snapshot taken above, so edits made while loading do not change
        // which PIN or profile is sent.
        viewModelScope.launch {
            // This clears any earlier error and shows loading before the suspending call.
            _uiState.update { it.copy(isLoading = true, error = null) }
            val pinChars = current.pin.toCharArray()
            val result = configurePinUseCase(
                host = host,
                profileId = selected.id,
                country = selected.country,
                pin = pinChars
            )
            when (result.type) {
                BiometricAuthResultType.SUCCESS -> {
                    // Drop this profile's buffer on success; the other
                    // profiles' buffers are kept.
                    _uiState.update {
                        // The entry is removed by the id captured before launch, so it targets the
                        // submitted profile even if the selection changed in the meantime.
                        it.copy(
                            isLoading = false,
                            isSuccess = true,
                            entriesByProfile = it.entriesByProfile - selected.id
                        )
                    }
                }

                // A cancellation only ends loading and sets no error.
                BiometricAuthResultType.CANCELLED ->
                    _uiState.update { it.copy(isLoading = false) }

                else -> _uiState.update {
                    it.copy(
                        isLoading = false,
                        error = when {
                            // The order decides priority. If keyInvalidated and
                            // noDeviceLockConfigured are both set, KeyInvalidated wins, and
                            // anything else falls back to AuthFailed with the message.
                            result.keyInvalidated -> PinSetupError.KeyInvalidated
                            result.noDeviceLockConfigured ->
                                PinSetupError.NoDeviceLockConfigured

                            else -> PinSetupError.AuthFailed(result.errorMessage)
                        }
                    )
                }
            }
        }
    }
}

/**
 * This is a pure function of state and event with no side effects. Submit is handled in onEvent
 * instead of here.
 */
internal fun reducePinSetupState(state: PinSetupUiState, event: PinSetupUiEvent): PinSetupUiState {
    return when (event) {
        is PinSetupUiEvent.ProfileChanged -> state.copy(
            selectedProfileId = event.profileId,
            error = null
        )
        is PinSetupUiEvent.PinChanged -> {
            // Edits made while no profile is selected are dropped.
            val selectedProfile = state.selectedProfile ?: return state
            val maxLength = selectedProfile.country.pinLengthPolicy.maxLength
            val currentEntry = state.entriesByProfile[selectedProfile.id] ?: PinEntry()
            // Non-digits are removed, then the text is cut to the policy maximum. With maxLength
            // 4, the input "12a34 5" becomes "12345" and then "1234". The confirmPin of the entry
            // is kept.
            state.copy(entriesByProfile = state.entriesByProfile + (selectedProfile.id to currentEntry.copy(pin = event.value.filter(Char::isDigit).take(maxLength))))
        }
        is PinSetupUiEvent.ConfirmPinChanged -> {
            val selectedProfile = state.selectedProfile ?: return state
            val maxLength = selectedProfile.country.pinLengthPolicy.maxLength
            val currentEntry = state.entriesByProfile[selectedProfile.id] ?: PinEntry()
            // This applies the same filtering as the pin branch, and the stored pin is left
            // unchanged.
            state.copy(entriesByProfile = state.entriesByProfile + (selectedProfile.id to currentEntry.copy(confirmPin = event.value.filter(Char::isDigit).take(maxLength))))
        }
        is PinSetupUiEvent.Submit -> state
        PinSetupUiEvent.DismissError -> state.copy(error = null)
    }
}
