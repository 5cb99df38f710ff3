/*
 * Runs a two-step PIN change on one screen. A submitted current PIN goes to the verify use case,
 * and only a Success result moves the state's step to NEW_PIN. After that, the confirmed new PIN
 * goes with the host Activity to the configure use case, whose Success sets the success flag. Both
 * submit methods share the cached userId, which is filled asynchronously at creation, and
 * submitMutex, which lets only one submission run at a time. Every outcome is written into one
 * StateFlow through copy, so each update keeps the fields it does not name, and failures surface
 * as French error text.
 */
package com.galriren.momoassistant.presentation.security.accesspinchange

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galriren.momoassistant.core.security.SecurePinEraser
import com.galriren.momoassistant.domain.model.security.ConfigureAgentAccessPinResult
import com.galriren.momoassistant.domain.model.security.VerifyAgentAccessPinResult
import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.usecase.security.ConfigureAgentAccessPinUseCase
import com.galriren.momoassistant.domain.usecase.security.VerifyAgentAccessPinUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Drives the "Change personal access PIN" flow.
 *
 * The flow is two-step on a single screen:
 *  1. The user enters their CURRENT personal PIN — verified via
 *     [VerifyAgentAccessPinUseCase].
 *  2. On verification success, the screen swaps inputs to a NEW PIN +
 *     confirmation and routes through [ConfigureAgentAccessPinUseCase].
 *
 * The host [FragmentActivity] is forwarded to the configure use case
 * when [onNewPinConfirmed] is called.
 */
class ChangeAccessPinViewModel(
    private val verifyAgentAccessPinUseCase: VerifyAgentAccessPinUseCase,
    private val configureAgentAccessPinUseCase: ConfigureAgentAccessPinUseCase,
    private val deviceOwnerRepository: DeviceOwnerRepository,
) : ViewModel() {

    /**
     * Only this view model writes the state, and the UI reads the read-only uiState view. Each
     * write replaces the whole value with a copy, so any field a copy does not name carries over
     * from the previous state.
     */
    private val _uiState = MutableStateFlow(ChangeAccessPinUiState())
    val uiState: StateFlow<ChangeAccessPinUiState> = _uiState.asStateFlow()

    /** Cached active owner — resolved once at creation. */
    private var userId: Long? = null

    init {
        // The owner lookup runs asynchronously, so userId stays null until getActiveOnce returns.
        // If the lookup returns null, or a submission arrives before it finishes, both submit
        // methods drop the PIN.
        viewModelScope.launch {
            userId = deviceOwnerRepository.getActiveOnce()?.userId
        }
    }

    /**
     * The Compose layer hands over the entered current PIN CharArray.
     * If no owner is resolved yet, the PIN is wiped and ignored.
     */
    fun onCurrentPinSubmitted(pin: CharArray) {
        // Without a resolved owner, the PIN is wiped and nothing else happens: the state does not
        // change and no error is shown.
        val user = userId ?: run {
            SecurePinEraser.wipe(pin)
            return
        }
        viewModelScope.launch {
            // Because both submit methods share this mutex, a tap of either kind made while
            // another submission holds the lock is dropped rather than queued.
            if (submitMutex.isLocked) return@launch
            submitMutex.withLock {
                // Clearing error here makes the previous message disappear as soon as a new
                // attempt begins.
                _uiState.value = _uiState.value.copy(isSubmitting = true, error = null)
                try {
                    when (val result = verifyAgentAccessPinUseCase(user, pin)) {
                        VerifyAgentAccessPinResult.Success -> {
                            _uiState.value = _uiState.value.copy(
                                step = ChangeAccessPinStep.NEW_PIN,
                            )
                        }
                        VerifyAgentAccessPinResult.InvalidPin -> {
                            _uiState.value = _uiState.value.copy(
                                error = "Code d'accès actuel incorrect.",
                            )
                        }
                        is VerifyAgentAccessPinResult.Locked -> {
                            // Rounds up to whole seconds so a partial second never shows as zero:
                            // 1500 ms gives (1500+999)/1000 = 2 s, 1000 ms gives 1 s, and 1 ms
                            // gives 1 s.
                            val seconds = (result.remainingMillis + 999) / 1000
                            _uiState.value = _uiState.value.copy(
                                error = "Trop de tentatives. Réessayez dans ${seconds}s.",
                            )
                        }
                        VerifyAgentAccessPinResult.NotConfigured -> {
                            _uiState.value = _uiState.value.copy(
                                error = "Aucun code d'accès configuré.",
                            )
                        }
                        VerifyAgentAccessPinResult.SecurityLocked -> {
                            _uiState.value = _uiState.value.copy(
                                error = "Appareil verrouillé pour raisons de sécurité. Contactez votre organisation.",
                            )
                        }
                    }
                } finally {
                    // Runs in finally, so isSubmitting is reset even if the use case throws or the
                    // coroutine is cancelled.
                    _uiState.value = _uiState.value.copy(isSubmitting = false)
                }
            }
        }
    }

    /**
     * The Compose layer hands over the host Activity and the typed
     * new-PIN CharArray after confirmation.
     */
    fun onNewPinConfirmed(host: FragmentActivity?, newPin: CharArray) {
        // This is the same owner guard as the current-PIN path, but here the new PIN is the array
        // that gets wiped.
        val user = userId ?: run {
            SecurePinEraser.wipe(newPin)
            return
        }
        viewModelScope.launch {
            if (submitMutex.isLocked) return@launch
            submitMutex.withLock {
                _uiState.value = _uiState.value.copy(isSubmitting = true, error = null)
                try {
                    // The host may be null and is passed on unchanged.
                    when (val result = configureAgentAccessPinUseCase(host, user, newPin)) {
                        ConfigureAgentAccessPinResult.Success -> {
                            // Only success changes here; step and error keep their values.
                            _uiState.value = _uiState.value.copy(success = true)
                        }
                        ConfigureAgentAccessPinResult.CollidesWithTransactionPin -> {
                            _uiState.value = _uiState.value.copy(
                                error = "Le code d'accès doit être différent du PIN Mobile Money.",
                            )
                        }
                        is ConfigureAgentAccessPinResult.Failed -> {
                            // A Failed result with a null message falls back to the generic text.
                            _uiState.value = _uiState.value.copy(
                                error = result.message
                                    ?: "Impossible de modifier le code d'accès.",
                            )
                        }
                    }
                } finally {
                    _uiState.value = _uiState.value.copy(isSubmitting = false)
                }
            }
        }
    }

    /**
     * Declared after the init block, but it is read only by the submit methods, which run after
     * construction has finished.
     */
    private val submitMutex = Mutex()
}
