/*
 * Keeps the two known currency profiles, GHS and XOF, and looks one up by its currency code.
 */
package com.galriren.momoassistant.tools.models

object CurrencyProfileRegistry {
    val GHS = CurrencyProfile("GHS", "₵",
        banknotes = listOf(200.0, 100.0, 50.0, 20.0, 10.0, 5.0, 2.0),
        coins = listOf(1.0, 0.5, 0.2, 0.1, 0.05)
    )
    val XOF = CurrencyProfile("XOF", "FCFA",
        banknotes = listOf(10000.0, 5000.0, 2000.0, 1000.0, 500.0),
        coins = listOf(250.0, 200.0, 100.0, 50.0, 25.0, 10.0, 5.0)
    )
    private val all = listOf(GHS, XOF)
    /**
     * Returns null for an unknown code, and the match is case-sensitive, so "ghs" finds nothing.
     */
    fun get(currencyCode: String): CurrencyProfile? = all.firstOrNull { it.code == currencyCode }
    fun all(): List<CurrencyProfile> = all
}
