/*
 * Defines a sealed set of USSD flow steps; steps that carry values are data classes and the rest
 * are singleton data objects, so a when over UssdFlowStep can cover every case.
 */
package com.galriren.momoassistant.domain.model.ussd

sealed interface UssdFlowStep {
    data class Dial(val ussdCode: String) : UssdFlowStep

    data class SelectSim(
        val carrierKeyword: String,
        val simSlotIndex: Int? = null
    ) : UssdFlowStep

    data class SendMenuInput(val value: String) : UssdFlowStep

    data object SendPhoneNumber : UssdFlowStep

    data object SendAmount : UssdFlowStep

    data object SendPin : UssdFlowStep

    data object SendReference : UssdFlowStep

    data object CaptureResult : UssdFlowStep
}
