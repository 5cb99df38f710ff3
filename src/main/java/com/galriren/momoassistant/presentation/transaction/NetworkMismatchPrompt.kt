package com.galriren.momoassistant.presentation.transaction

import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.model.Operator

/**
 * The operator detected from the entered number differs from the selected profile's operator.
 * [correctionProfile] is the single eligible profile of the same country for [detectedOperator],
 * or null when there is none or several.
 */
data class NetworkMismatchPrompt(
    val detectedOperator: Operator,
    val currentProfile: NetworkProfile,
    val correctionProfile: NetworkProfile?,
)
