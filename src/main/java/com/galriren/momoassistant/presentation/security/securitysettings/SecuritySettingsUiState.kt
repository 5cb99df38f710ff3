/*
 * Immutable snapshot for the security settings screen; the defaults describe the state before any
 * data arrives.
 */
package com.galriren.momoassistant.presentation.security.securitysettings

import com.galriren.momoassistant.domain.model.security.BiometricAvailability

data class SecuritySettingsUiState(
    val walletPinStatuses: List<WalletPinStatus> = emptyList(),
    val biometricAvailability: BiometricAvailability = BiometricAvailability.UNSUPPORTED
)
