/*
 * Decides whether a transaction's sourceSimSlot fits a SIM filter. UNKNOWN matches only a null
 * slot, and ALL matches anything.
 */
@file:JvmName("HistoryViewModelKt")

package com.galriren.momoassistant.presentation.history

import com.galriren.momoassistant.domain.model.Transaction

fun Transaction.matchesSimFilter(filter: SimFilter): Boolean = when (filter) {
    SimFilter.ALL -> true
    SimFilter.SIM_1 -> sourceSimSlot == 1
    SimFilter.SIM_2 -> sourceSimSlot == 2
    SimFilter.UNKNOWN -> sourceSimSlot == null
}
