package com.galriren.momoassistant.domain.usecase

import com.galriren.momoassistant.domain.model.sim.SimCardInfo

/**
 * Converts a 0-based SIM slot index to a 1-based source slot number.
 *
 * @param slotIndex 0-based slot index, or null if unknown.
 * @return 1-based source slot, or null when the input is null.
 */
fun sourceSimSlotFromOrdinal(slotIndex: Int?): Int? = slotIndex?.plus(1)

/**
 * Resolves the source slot for a given SIM subscription ID.
 *
 * @param subscriptionId The subscription ID, or null/negative if unknown.
 * @param availableSims  List of SIMs currently available on the device.
 * @return 1-based source slot, or null if the subscription ID is unknown or invalid.
 */
fun resolveSourceSimSlotForSubscription(
    subscriptionId: Int?,
    availableSims: List<SimCardInfo>
): Int? {
    // A negative ID is treated as unknown, the same as null.
    if (subscriptionId == null || subscriptionId < 0) return null
    val matched = availableSims.find { it.subscriptionId == subscriptionId } ?: return null
    // Ordinals are 0-based, so a SIM at ordinal 1 gives source slot 2. A subscription no available
    // SIM holds returns null.
    return sourceSimSlotFromOrdinal(matched.slot.ordinal)
}
