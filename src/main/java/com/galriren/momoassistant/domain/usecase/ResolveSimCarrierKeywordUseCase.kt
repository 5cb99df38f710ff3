/*
 * Finds the SIM slot linked to a network profile and checks that the slot still holds an active
 * SIM. It reads only the first snapshot of the stored associations. The returned keyword is always
 * the caller's fallback, and the slot index and subscription ID are filled in only when both
 * lookups succeed.
 */
package com.galriren.momoassistant.domain.usecase

import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.repository.SimNetworkAssociationRepository
import kotlinx.coroutines.flow.first

class ResolveSimCarrierKeywordUseCase(
    private val simNetworkAssociationRepository: SimNetworkAssociationRepository,
    private val resolveActiveSimForSlotUseCase: ResolveActiveSimForSlotUseCase
) {
    data class Result(
        val carrierKeyword: String,
        val slotIndex: Int?,
        val subscriptionId: Int? = null
    )

    suspend operator fun invoke(profile: NetworkProfile, fallbackKeyword: String): Result {
        val association = simNetworkAssociationRepository.getAll().first()
            .firstOrNull { it.networkProfileId == profile.id }
            ?: return Result(fallbackKeyword, null)
        val active = resolveActiveSimForSlotUseCase(association.simSlot) ?: return Result(fallbackKeyword, null)
        /**
         * slotIndex is the 0-based enum ordinal, so the first SimSlot constant gives 0.
         */
        return Result(fallbackKeyword, active.slot.ordinal, active.subscriptionId)
    }
}
