/*
 * Classifies a SIM slot's standing: eligible with a network profile and operations, not
 * associated, needing reconfirmation, or holding a stale association.
 */
package com.galriren.momoassistant.domain.model.sim

import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.model.SimNetworkAssociation
import com.galriren.momoassistant.domain.model.SimSlot

sealed class SlotEligibility {
    /**
     * The suspicious flag travels with an eligible result rather than turning it into another
     * case.
     */
    data class Eligible(
        val slot: SimSlot,
        val profile: NetworkProfile,
        val operations: List<String>,
        val suspicious: Boolean
    ) : SlotEligibility()

    data class NotAssociated(val slot: SimSlot) : SlotEligibility()
    data class NeedsReconfirmation(
        val slot: SimSlot,
        val association: SimNetworkAssociation
    ) : SlotEligibility()
    data class AssociationStale(val slot: SimSlot) : SlotEligibility()
}
