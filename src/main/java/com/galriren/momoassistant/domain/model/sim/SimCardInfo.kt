package com.galriren.momoassistant.domain.model.sim

import com.galriren.momoassistant.domain.model.SimSlot

/**
 * Physical SIM card information.
 * Phone number is never collected.
 */
data class SimCardInfo(
    val slot: SimSlot,
    val subscriptionId: Int,
    val carrierName: String,
    val countryIso: String? = null,
    val iccid: String? = null
)
