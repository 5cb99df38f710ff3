/*
 * Maps SIM-to-network-profile associations between Room and the domain, storing the SIM slot as
 * its enum constant name and copying the profile id, update time and bound identity unchanged.
 */
package com.galriren.momoassistant.data.local.mapper

import com.galriren.momoassistant.data.local.entity.SimNetworkAssociationEntity
import com.galriren.momoassistant.domain.model.SimNetworkAssociation
import com.galriren.momoassistant.domain.model.SimSlot

/**
 * A stored slot that matches no SimSlot constant makes valueOf throw, and the association cannot
 * be loaded.
 */
fun SimNetworkAssociationEntity.toDomain(): SimNetworkAssociation = SimNetworkAssociation(
    simSlot = SimSlot.valueOf(simSlot),
    networkProfileId = networkProfileId,
    updatedAt = updatedAt,
    boundSimIdentity = boundSimIdentity
)

fun SimNetworkAssociation.toEntity(): SimNetworkAssociationEntity = SimNetworkAssociationEntity(
    simSlot = simSlot.name,
    networkProfileId = networkProfileId,
    updatedAt = updatedAt,
    boundSimIdentity = boundSimIdentity
)
