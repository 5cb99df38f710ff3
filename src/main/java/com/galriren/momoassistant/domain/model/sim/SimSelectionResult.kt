/*
 * Outcome of a SIM lookup: the cards found, denied permission, or no SIM detected.
 */
package com.galriren.momoassistant.domain.model.sim

sealed interface SimSelectionResult {
    data class Available(val simCards: List<SimCardInfo>) : SimSelectionResult
    data object PermissionDenied : SimSelectionResult
    data object NoSimDetected : SimSelectionResult
}
