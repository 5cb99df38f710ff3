/*
 * The two stages of an access PIN change, starting at CURRENT_PIN.
 */
package com.galriren.momoassistant.presentation.security.accesspinchange

enum class ChangeAccessPinStep {
    CURRENT_PIN,
    NEW_PIN
}
