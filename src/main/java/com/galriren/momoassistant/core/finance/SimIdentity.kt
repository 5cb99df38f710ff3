/*
 * Builds a SIM key from a slot name plus an optional subscription suffix. A null, negative or
 * out-of-range slot falls back to SIM_1, so a null slot with subscription 7 gives "SIM_1_7".
 */
package com.galriren.momoassistant.core.finance

import com.galriren.momoassistant.domain.model.SimSlot

object SimIdentity {

    fun of(slotIndex: Int?, subscriptionId: Int?): String {
        val slotName = slotIndex
            ?.let { SimSlot.values().getOrNull(it) ?: SimSlot.SIM_1 }
            ?.name
            ?: SimSlot.SIM_1.name

        return subscriptionId
            ?.let { "${slotName}_$it" }
            ?: slotName
    }
}
