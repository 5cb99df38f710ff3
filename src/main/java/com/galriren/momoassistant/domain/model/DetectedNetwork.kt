package com.galriren.momoassistant.domain.model

/**
 * Represents the detected country and operator.
 */
data class DetectedNetwork(
    val country: Country?,
    val operator: Operator?
)
