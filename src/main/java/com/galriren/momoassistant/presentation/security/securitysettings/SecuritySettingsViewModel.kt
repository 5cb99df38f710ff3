/*
 * Builds the security settings state by pairing every wallet profile with its PIN vault status and
 * adding the device's biometric availability. The joined result is exposed as a StateFlow shared
 * in the ViewModel's scope.
 */
package com.galriren.momoassistant.presentation.security.securitysettings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galriren.momoassistant.core.security.BiometricAuthenticator
import com.galriren.momoassistant.domain.model.security.PinVaultStatus
import com.galriren.momoassistant.domain.repository.ActiveWalletProfileRepository
import com.galriren.momoassistant.domain.repository.security.PinVaultRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * Biometric availability is re-read on each combined emission, so it refreshes only when profiles
 * or statuses change.
 */
class SecuritySettingsViewModel(
    pinVaultRepository: PinVaultRepository,
    activeWalletProfileRepository: ActiveWalletProfileRepository,
    biometricAuthenticator: BiometricAuthenticator
) : ViewModel() {
    /**
     * combine emits only after both repositories have emitted once, so collectors first see no
     * wallets and UNSUPPORTED. A profile with no vault entry shows NOT_CONFIGURED. Upstream
     * collection stays alive for 5 seconds after the last subscriber leaves.
     */
    val uiState: StateFlow<SecuritySettingsUiState> = combine(
        activeWalletProfileRepository.observeAll(),
        pinVaultRepository.observeAllStatuses()
    ) { profiles, statuses ->
        SecuritySettingsUiState(
            walletPinStatuses = profiles.map { profile ->
                WalletPinStatus(
                    profile = profile,
                    status = statuses[profile.id] ?: PinVaultStatus.NOT_CONFIGURED
                )
            },
            biometricAvailability = biometricAuthenticator.checkAvailability()
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = SecuritySettingsUiState()
    )
}
