/*
 * Lists the failures PIN setup can report: wrong length, mismatched entries, no device lock, an
 * invalidated key, or failed authentication.
 */
package com.galriren.momoassistant.presentation.security.pinsetup

import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.PinLengthPolicy

sealed interface PinSetupError {
    /**
     * Carries the country together with its PIN length policy.
     */
    data class WrongLength(
        val country: Country,
        val policy: PinLengthPolicy,
    ) : PinSetupError

    data object Mismatch : PinSetupError
    data object NoDeviceLockConfigured : PinSetupError
    data object KeyInvalidated : PinSetupError
    data class AuthFailed(val reason: String?) : PinSetupError
}
