/*
 * Links one SIM slot to an optional network profile id, with its update time.
 */
package com.galriren.momoassistant.domain.model

data class SimNetworkAssociation(
    val simSlot: SimSlot,
    val networkProfileId: Long?,
    val updatedAt: Long,
    val boundSimIdentity: String? = null
)
