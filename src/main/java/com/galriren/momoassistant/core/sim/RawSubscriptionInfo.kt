package com.galriren.momoassistant.core.sim

/**
 * Occurrence SIM brute, non qualifiée, telle que remontée par le matériel.
 */
data class RawSubscriptionInfo(
    val subscriptionId: Int,
    val simSlotIndex: Int,
    val carrierName: String,
    val countryIso: String?,
    val phoneNumber: String? = null,
    val iccid: String? = null,
    val simState: String? = null
)
