/*
 * Pairs a ready flag with the CompatibilityReason that explains it.
 */
package com.galriren.momoassistant.domain.repository

data class CompatibilityResult(
    val ready: Boolean,
    val reason: CompatibilityReason
)
