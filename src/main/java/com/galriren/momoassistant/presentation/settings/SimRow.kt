/*
 * One screen row per SIM slot: the detected card, the associated profile, and the eligibility
 * status, each possibly absent.
 */
package com.galriren.momoassistant.presentation.settings

import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.model.SimSlot
import com.galriren.momoassistant.domain.model.sim.SimCardInfo

data class SimRow(
    val slot: SimSlot,
    val cardInfo: SimCardInfo?,
    val associatedProfile: NetworkProfile?,
    val eligibilityStatus: SimEligibilityStatus? = null,
)
