/*
 * Lists the user actions sent to the PIN setup screen: choosing a profile, editing either PIN
 * field, submitting, and dismissing an error.
 */
package com.galriren.momoassistant.presentation.security.pinsetup

import androidx.fragment.app.FragmentActivity

sealed interface PinSetupUiEvent {
    data class ProfileChanged(val profileId: Long) : PinSetupUiEvent
    data class PinChanged(val value: String) : PinSetupUiEvent
    data class ConfirmPinChanged(val value: String) : PinSetupUiEvent
    data class Submit(val host: FragmentActivity) : PinSetupUiEvent
    data object DismissError : PinSetupUiEvent
}
