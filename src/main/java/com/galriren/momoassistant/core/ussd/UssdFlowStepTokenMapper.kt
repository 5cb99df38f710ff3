/*
 * Converts between runtime USSD flow steps and plain string tokens. toTokens drops Dial, SelectSim
 * and CaptureResult, writes a menu input as its own value and each placeholder step as a token
 * name; fromTokens maps tokens back and rewraps them between a Dial, a SelectSim and a final
 * CaptureResult.
 */
package com.galriren.momoassistant.core.ussd

import com.galriren.momoassistant.domain.model.ussd.UssdFlowStep

object UssdFlowStepTokenMapper {

    /**
     * A menu input whose value equals one of these names comes back from fromTokens as the
     * placeholder step, not as a menu input.
     */
    const val TOKEN_NUMBER    = "NUMBER"
    const val TOKEN_AMOUNT    = "AMOUNT"
    const val TOKEN_PIN       = "PIN"
    const val TOKEN_REFERENCE = "REFERENCE"

    /**
     * Converts a runtime step list to serializable tokens.
     * Dial, SelectSim and CaptureResult are infrastructure — excluded from the token list.
     */
    fun toTokens(steps: List<UssdFlowStep>): List<String> =
        steps.mapNotNull { step ->
            when (step) {
                is UssdFlowStep.SendMenuInput     -> step.value
                UssdFlowStep.SendPhoneNumber      -> TOKEN_NUMBER
                UssdFlowStep.SendAmount           -> TOKEN_AMOUNT
                UssdFlowStep.SendPin              -> TOKEN_PIN
                UssdFlowStep.SendReference        -> TOKEN_REFERENCE
                is UssdFlowStep.Dial,
                is UssdFlowStep.SelectSim,
                UssdFlowStep.CaptureResult        -> null
            }
        }

    /**
     * Reconstructs a complete runtime step list from tokens + carrier metadata.
     * Result: [Dial, SelectSim(carrier), ...transaction steps..., CaptureResult]
     */
    fun fromTokens(
        tokens: List<String>,
        baseCode: String,
        carrierKeyword: String
    ): List<UssdFlowStep> = buildList {
        add(UssdFlowStep.Dial(baseCode))
        add(UssdFlowStep.SelectSim(carrierKeyword))
        // Tokens other than the four names become SendMenuInput with the token text, e.g. "2"
        // gives SendMenuInput("2").
        tokens.forEach { token ->
            add(
                when (token) {
                    TOKEN_NUMBER    -> UssdFlowStep.SendPhoneNumber
                    TOKEN_AMOUNT    -> UssdFlowStep.SendAmount
                    TOKEN_PIN       -> UssdFlowStep.SendPin
                    TOKEN_REFERENCE -> UssdFlowStep.SendReference
                    else            -> UssdFlowStep.SendMenuInput(token)
                }
            )
        }
        add(UssdFlowStep.CaptureResult)
    }
}
