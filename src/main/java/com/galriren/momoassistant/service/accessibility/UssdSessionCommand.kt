/*
 * Signals sent to UssdSessionManager.apply, where the transition matrix ignores any command that
 * does not fit the current state.
 */
package com.galriren.momoassistant.service.accessibility

/** Commandes émises par les observateurs vers [UssdSessionManager]. */
sealed interface UssdSessionCommand {
    data class DialogObserved(val text: String? = null) : UssdSessionCommand
    /**
     * The manager stores this text as the last input-field text even when the state transition is
     * ignored.
     */
    data class InputObserved(val text: String? = null) : UssdSessionCommand
    data class ActionObserved(val text: String? = null) : UssdSessionCommand
    data object SimPickerObserved : UssdSessionCommand
    data object ValueSubmitted : UssdSessionCommand
    data object DialogClosed : UssdSessionCommand
    data object Timeout : UssdSessionCommand
    data object ResultClassified : UssdSessionCommand
    data object UserCancelled : UssdSessionCommand
}
