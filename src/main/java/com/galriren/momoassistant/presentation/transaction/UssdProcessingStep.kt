/*
 * Ordered stages of USSD processing, used as the progress indicator's values.
 */
package com.galriren.momoassistant.presentation.transaction

enum class UssdProcessingStep {
    PREPARING,
    DIAL,
    MENU_SELECTION,
    PIN_VERIFICATION,
    FINALIZING
}
