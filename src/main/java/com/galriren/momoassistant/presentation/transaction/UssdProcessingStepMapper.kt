/*
 * Maps the live USSD session and its debug-step trace to one coarse processing stage, giving the
 * most recent recorded step priority over the session state.
 */
package com.galriren.momoassistant.presentation.transaction

import com.galriren.momoassistant.core.ussd.UssdDebugStep
import com.galriren.momoassistant.service.accessibility.UssdSessionState

fun deriveProcessingStep(
    state: UssdSessionState,
    steps: List<UssdDebugStep>
): UssdProcessingStep {
    val latestLabel = steps.lastOrNull()?.label.orEmpty()
    return when {
        latestLabel.startsWith("SendPin") -> UssdProcessingStep.PIN_VERIFICATION
        latestLabel.startsWith("CaptureResult") -> UssdProcessingStep.FINALIZING
        latestLabel.startsWith("Dial") -> UssdProcessingStep.DIAL
        // Any other non-empty label yields MENU_SELECTION, so once a step is recorded the session
        // state is ignored. For example, an empty list with WAITING_FOR_DIALOG yields DIAL.
        latestLabel.isNotEmpty() -> UssdProcessingStep.MENU_SELECTION
        state == UssdSessionState.WAITING_FOR_DIALOG -> UssdProcessingStep.DIAL
        state == UssdSessionState.SESSION_COMPLETED -> UssdProcessingStep.FINALIZING
        else -> UssdProcessingStep.PREPARING
    }
}
