/*
 * Declares the fixed set of tool modules as named singletons and exposes them as an ordered list.
 * Callers reach a single tool through its property, or all usable tools through tools(). That
 * function drops any module whose enabled flag is false. Every module here keeps the default
 * enabled = true, so tools() returns all five in declaration order.
 */
package com.galriren.momoassistant.tools.registry

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.CurrencyExchange
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.Receipt

import com.galriren.momoassistant.R

object ToolRegistry {
    /**
     * This is the only tool that turns on history, share and use-in-transaction together.
     */
    val Calculator = ToolModule(
        id = "calculator",
        titleRes = R.string.tool_calculator,
        icon = Icons.Default.Calculate,
        category = ToolCategory.FINANCE,
        supportsHistory = true,
        supportsShare = true,
        supportsUseInTransaction = true
    )

    val CashCounter = ToolModule(
        id = "cash_counter",
        titleRes = R.string.tool_cash_counter,
        icon = Icons.Default.PointOfSale,
        category = ToolCategory.TREASURY,
        supportsUseInTransaction = true
    )

    val Change = ToolModule(
        id = "change",
        titleRes = R.string.tool_change,
        icon = Icons.Default.CurrencyExchange,
        category = ToolCategory.FINANCE
    )

    val CashBreakdown = ToolModule(
        id = "cash_breakdown",
        titleRes = R.string.tool_cash_breakdown,
        icon = Icons.Default.Receipt,
        category = ToolCategory.TREASURY,
        supportsShare = true
    )

    val Treasury = ToolModule(
        id = "treasury",
        titleRes = R.string.tool_treasury,
        icon = Icons.Default.AccountBalance,
        category = ToolCategory.TREASURY
    )

    /**
     * Builds a new list on each call. The order here is the order callers receive. To hide a tool,
     * set enabled = false in its definition.
     */
    fun tools(): List<ToolModule> = listOf(
        Calculator,
        CashCounter,
        Change,
        CashBreakdown,
        Treasury
    ).filter { it.enabled }
}
