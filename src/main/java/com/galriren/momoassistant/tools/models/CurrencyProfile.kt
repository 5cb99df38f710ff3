/*
 * Holds one currency's code, symbol, banknote and coin values, and labels a value as the formatted
 * number, a space, then the symbol.
 */
package com.galriren.momoassistant.tools.models

import com.galriren.momoassistant.tools.cash.formatDenomination as formatCashValue

data class CurrencyProfile(
    val code: String,
    val symbol: String,
    val banknotes: List<Double>,
    val coins: List<Double>
) {
    /**
     * Rebuilt on each read as banknotes followed by coins.
     */
    val denominations: List<Double> get() = banknotes + coins

    /** Libellé d'une coupure dans cette devise, par ex. « 50 ₵ ». */
    fun formatDenomination(value: Double): String = "${formatCashValue(value)} $symbol"
}
