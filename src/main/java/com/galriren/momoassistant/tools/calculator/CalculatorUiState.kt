/*
 * Immutable snapshot of the calculator screen: typed expression, result text, currency, memory,
 * history and which overlays are open.
 */
package com.galriren.momoassistant.tools.calculator

import com.galriren.momoassistant.domain.model.ToolHistoryEntry

/**
 * Defaults describe a fresh calculator with an empty expression, a result of 0, and no memory or
 * history.
 */
data class CalculatorUiState(
    val expression: String = "",
    val result: String = "0",
    val currencyCode: String = "GHS",
    val memory: Double = 0.0,
    val hasMemory: Boolean = false,
    val history: List<ToolHistoryEntry> = emptyList(),
    val showHistory: Boolean = false,
    val showCurrencyMenu: Boolean = false,
    val showUseAmountSheet: Boolean = false,
    val completedFirstOperand: Double? = null,
    val grandTotal: Double = 0.0,
)
