package com.galriren.momoassistant.domain.usecase

import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.model.isUsable
import com.galriren.momoassistant.domain.repository.NetworkProfileRepository
import com.galriren.momoassistant.domain.repository.SimNetworkAssociationRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * Returns network profiles that are usable AND currently linked to at least one
 * SIM network association.
 *
 * A profile that is usable but not associated with any SIM stays hidden here.
 */
class GetActiveNetworkProfilesUseCase(
    private val networkProfileRepository: NetworkProfileRepository,
    private val simNetworkAssociationRepository: SimNetworkAssociationRepository
) {
    /**
     * Emits nothing until both repositories have emitted once, then recomputes on every change to
     * either.
     */
    operator fun invoke(): Flow<List<NetworkProfile>> {
        return combine(
            networkProfileRepository.getAll(),
            simNetworkAssociationRepository.getAll()
        ) { profiles, associations ->
            val associatedProfileIds = associations.mapNotNull { it.networkProfileId }.toSet()
            // Associations without a profile id are dropped above, so no associations means an
            // empty list even if profiles are usable.
            profiles.filter { it.isUsable() && it.id in associatedProfileIds }
        }
    }
}
