/*
 * Holds the settings screen state and the logout sequence, plus two top-level suspend helpers the
 * screen can call. SettingsViewModel loads the active profile when it is built and again on each
 * call to loadActiveProfile, each time publishing a complete SettingsUiState through uiState.
 * onLogoutClicked clears local session and onboarding data synchronously, then starts coroutine
 * work for the rest. The helpers return nothing and report their outcome only through the onStatus
 * callback.
 */
package com.galriren.momoassistant.presentation.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.contact.ContactProfileHelper
import com.galriren.momoassistant.core.security.BiometricAuthenticator
import com.galriren.momoassistant.data.local.prefs.OnboardingStepPersister
import com.galriren.momoassistant.data.local.prefs.PlatformSessionStore
import com.galriren.momoassistant.domain.model.security.BiometricAuthResultType
import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.repository.TransactionRepository
import com.galriren.momoassistant.domain.usecase.GetCurrentProfileUseCase
import com.galriren.momoassistant.runtime.platform.PlatformApiClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import com.galriren.momoassistant.presentation.security.components.fragmentActivityOrNull

class SettingsViewModel(
    private val getCurrentProfileUseCase: GetCurrentProfileUseCase,
    private val platformApiClient: PlatformApiClient,
    private val platformSessionPrefs: PlatformSessionStore,
    private val deviceOwnerRepository: DeviceOwnerRepository,
    private val onboardingPrefs: OnboardingStepPersister
) : ViewModel() {

    /**
     * Only this class writes the state; observers get the read-only view below.
     */
    private val _uiState = MutableStateFlow(SettingsUiState())
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    init {
        // Runs once per instance, so the screen shows profile data without calling
        // loadActiveProfile itself.
        loadActiveProfile()
    }

    fun loadActiveProfile() {
        viewModelScope.launch {
            // Only isLoading changes here; the previous names stay visible until the whole state
            // object is replaced below.
            _uiState.value = _uiState.value.copy(isLoading = true)

            try {
                val activeProfile = getCurrentProfileUseCase()
                val agent = activeProfile?.agent

                // A profile without an agent is handled like no profile at all; a missing
                // organization falls back to a placeholder name and an empty code, and a missing
                // phone number to an empty string.
                if (agent != null) {
                    _uiState.value = SettingsUiState(
                        agentName = agent.displayName,
                        orgName = activeProfile.organization?.name ?: "Unknown Organization",
                        orgCode = activeProfile.organization?.organizationCode ?: "",
                        phoneNumber = agent.phoneNumber ?: "",
                        isLoading = false
                    )
                } else {
                    _uiState.value = SettingsUiState(
                        agentName = "Unknown Agent",
                        orgName = "No Active Organization",
                        isLoading = false
                    )
                }
            } catch (e: Exception) {
                // A failing use case ends in the same placeholder state as a missing agent, so an
                // error does not leave the screen loading.
                _uiState.value = SettingsUiState(
                    agentName = "Unknown Agent",
                    orgName = "No Active Organization",
                    isLoading = false
                )
            }
        }
    }

    fun onLogoutClicked(): Unit {
        // Read before the session is cleared so the server logout below can still use it.
        val token = platformSessionPrefs.getAccessToken()
        
        platformSessionPrefs.clearUserSession()
        platformSessionPrefs.saveLastUsedEmail("")
        onboardingPrefs.clear()
        
        // Deactivation and the API logout run as separate coroutines with no order between them;
        // this method returns before either finishes, and both are cancelled if viewModelScope is
        // cleared first.
        viewModelScope.launch {
            deviceOwnerRepository.deactivateActive()
        }

        // With no stored token, only the local cleanup happens.
        if (token != null) {
            viewModelScope.launch {
                try {
                    // The network call runs on the IO dispatcher, and any exception is swallowed,
                    // so the local logout stands even if the server call fails.
                    withContext(Dispatchers.IO) {
                        platformApiClient.logout(token)
                    }
                } catch (e: Exception) {
                    // Ignore logout API errors
                }
            }
        }
    }
}

/**
 * Recalcule les profils de tous les contacts et rapporte le nombre actualisé.
 */
suspend fun refreshContactProfiles(
    contactProfileHelper: ContactProfileHelper,
    context: Context,
    onStatus: (String) -> Unit,
) {
    // The count picks the plural form and fills the number, e.g. 1 selects the singular string
    // formatted with 1.
    val count = contactProfileHelper.refreshAllProfiles()
    onStatus(context.resources.getQuantityString(R.plurals.settings_contacts_refreshed_count, count, count))
}

/**
 * Efface l'historique des transactions après confirmation d'identité (biométrie ou code de
 * l'appareil). Sans authentificateur, la confirmation du dialogue suffit.
 */
suspend fun runBiometricReset(
    biometricAuthenticator: BiometricAuthenticator?,
    context: Context,
    title: String,
    repository: TransactionRepository,
    successText: String,
    cancelledText: String,
    onStatus: (String) -> Unit,
) {
    // A null authenticator skips authentication and goes straight to deletion.
    if (biometricAuthenticator != null) {
        val host = context.fragmentActivityOrNull()
        // If the context does not resolve to a FragmentActivity, result stays null.
        val result = host?.let { biometricAuthenticator.confirmIdentity(it, title) }
        // Any result other than SUCCESS, including null, reports cancelledText and leaves the
        // history untouched.
        if (result?.type != BiometricAuthResultType.SUCCESS) {
            onStatus(cancelledText)
            return
        }
    }
    repository.deleteAll()
    onStatus(successText)
}
