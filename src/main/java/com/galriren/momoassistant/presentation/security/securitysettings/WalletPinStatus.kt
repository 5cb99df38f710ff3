/*
 * Pairs one wallet profile with its PIN vault status for the settings list.
 */
package com.galriren.momoassistant.presentation.security.securitysettings

import com.galriren.momoassistant.domain.model.ActiveWalletProfile
import com.galriren.momoassistant.domain.model.security.PinVaultStatus

data class WalletPinStatus(
    val profile: ActiveWalletProfile,
    val status: PinVaultStatus
)
