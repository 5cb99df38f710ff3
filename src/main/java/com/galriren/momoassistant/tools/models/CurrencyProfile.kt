package com.galriren.momoassistant.tools.models

data class CurrencyProfile(
    val code: String,
    val symbol: String,
    val banknotes: List<Double>,
    val coins: List<Double>
) {
    /**
     * Banknotes then coins, so largest first when both lists are descending.
     */
    val denominations: List<Double> get() = banknotes + coins
}
