/*
 * Looks up the SIM card in the given slot. It returns null when the provider reports anything
 * other than an available SIM list, or when no listed card matches the slot.
 */
package com.galriren.momoassistant.domain.usecase

import com.galriren.momoassistant.core.sim.SimInfoProvider
import com.galriren.momoassistant.domain.model.SimSlot
import com.galriren.momoassistant.domain.model.sim.SimCardInfo
import com.galriren.momoassistant.domain.model.sim.SimSelectionResult

class ResolveActiveSimForSlotUseCase(
    private val simInfoProvider: SimInfoProvider
) {
    operator fun invoke(slot: SimSlot): SimCardInfo? {
        return when (val result = simInfoProvider.getAvailableSims()) {
            is SimSelectionResult.Available -> result.simCards.firstOrNull { it.slot == slot }
            else -> null
        }
    }
}
