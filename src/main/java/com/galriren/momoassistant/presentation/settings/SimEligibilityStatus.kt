/*
 * Names three SIM eligibility states for the settings screen.
 */
package com.galriren.momoassistant.presentation.settings

enum class SimEligibilityStatus {
    CONNECTED,
    NEEDS_CONFIRMATION,
    NOT_ASSOCIATED
}
