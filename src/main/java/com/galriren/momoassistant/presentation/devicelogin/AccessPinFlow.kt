/*
 * Bundles the access-PIN screen's user, error, submitting flag, lockout time and security-lock
 * flag into one AccessPinState value.
 */
package com.galriren.momoassistant.presentation.devicelogin

import com.galriren.momoassistant.domain.model.User

internal fun accessPinFlow(user: User?, error: String?, submitting: Boolean, lockedUntilMillis: Long?, securityLocked: Boolean): DeviceLoginViewModel.AccessPinState {
    return DeviceLoginViewModel.AccessPinState(user, error, submitting, lockedUntilMillis, securityLocked)
}
