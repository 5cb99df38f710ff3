/*
 * Packs the account form's error and submitting flag, plus the pending email and its verification
 * error and progress flag, into an AccountState.
 */
package com.galriren.momoassistant.presentation.devicelogin

internal fun accountFlow(error: String?, submitting: Boolean, pendingEmail: String?, verifyEmailError: String?, verifyingEmail: Boolean): DeviceLoginViewModel.AccountState {
    return DeviceLoginViewModel.AccountState(error, submitting, pendingEmail, verifyEmailError, verifyingEmail)
}
