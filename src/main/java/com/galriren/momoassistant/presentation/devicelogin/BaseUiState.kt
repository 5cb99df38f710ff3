/*
 * Merges the core, access-PIN and account states and the SIM availability into one
 * DeviceLoginUiState, passing the fields in order by position.
 */
package com.galriren.momoassistant.presentation.devicelogin

import com.galriren.momoassistant.domain.model.sim.SimSelectionResult

/**
 * Null organization and user lists become empty lists. A missing PIN user gives an empty display
 * name, and a null pending email gives an empty string. SIM availability stays nullable.
 */
internal fun baseUiState(core: DeviceLoginViewModel.CoreLoginState, pin: DeviceLoginViewModel.AccessPinState, simAvailability: SimSelectionResult?, account: DeviceLoginViewModel.AccountState): DeviceLoginUiState {
    // All later fields of the UI state keep their default values.
    return DeviceLoginUiState(core.step, core.organizations.orEmpty(), core.selectedOrg, core.users.orEmpty(), core.loading, pin.user?.displayName ?: "", pin.error, pin.submitting, pin.lockedUntilMillis, pin.securityLocked, simAvailability, account.error, account.submitting, account.pendingEmail.orEmpty(), account.verifyEmailError, account.verifyingEmail);
}
