/*
 * Hands SecuritySettingsViewModel its two repositories and biometric authenticator, so that
 * ViewModelProvider can build a ViewModel that takes constructor arguments.
 */
package com.galriren.momoassistant.presentation.security.securitysettings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galriren.momoassistant.core.security.BiometricAuthenticator
import com.galriren.momoassistant.domain.repository.ActiveWalletProfileRepository
import com.galriren.momoassistant.domain.repository.security.PinVaultRepository

class SecuritySettingsViewModelFactory(
    private val pinVaultRepository: PinVaultRepository,
    private val activeWalletProfileRepository: ActiveWalletProfileRepository,
    private val biometricAuthenticator: BiometricAuthenticator
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a supertype such as ViewModel itself, and then this same
        // ViewModel is returned.
        if (modelClass.isAssignableFrom(SecuritySettingsViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return SecuritySettingsViewModel(
                pinVaultRepository = pinVaultRepository,
                activeWalletProfileRepository = activeWalletProfileRepository,
                biometricAuthenticator = biometricAuthenticator
            ) as T
        }
        // Any other requested class fails at once instead of coming back as the wrong type.
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
