package com.galriren.momoassistant.domain.usecase

import com.galriren.momoassistant.data.sim.SimContextResolver
import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.model.sim.SlotEligibility
import com.galriren.momoassistant.domain.repository.NetworkProfileRepository
import com.galriren.momoassistant.domain.repository.SimNetworkAssociationRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

/**
 * Emits a fresh list of eligible network profiles whenever the slot association set
 * or the network profile catalog changes.
 *
 * Scope note: emits on changes to `networkProfileRepository.getAll()` and
 * `simNetworkAssociationRepository.getAll()`. SIM hot-plug (slots appearing/
 * disappearing) is NOT observed by this Flow — callers still need to invoke
 * [invoke] again when they want to re-enumerate slots.
 */
class GetEligibleNetworkProfilesUseCase(
    private val simContextResolver: SimContextResolver,
    private val networkProfileRepository: NetworkProfileRepository,
    private val simNetworkAssociationRepository: SimNetworkAssociationRepository
) {
    /**
     * Nothing is emitted until both sources emit once. Slot eligibility is resolved fresh on each
     * change. A profile eligible on several slots appears once, at the position of its first
     * eligible slot.
     */
    operator fun invoke(): Flow<List<NetworkProfile>> {
        // The combined values only act as a change signal; eligibility is re-resolved each time.
        return combine(
            networkProfileRepository.getAll(),
            simNetworkAssociationRepository.getAll()
        ) { _, _ -> }
            .map { simContextResolver.resolveEligibility() }
            .map { eligibilities ->
                eligibilities
                    .filterIsInstance<SlotEligibility.Eligible>()
                    .map { it.profile }
                    .distinctBy { it.id }
            }
    }
}
