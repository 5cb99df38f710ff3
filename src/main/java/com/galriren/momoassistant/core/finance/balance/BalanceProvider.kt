package com.galriren.momoassistant.core.finance.balance

/**
 * Fournit le dernier relevé de solde connu, global ou pour une SIM donnée.
 */
interface BalanceProvider {
    /**
     * The no-argument form resolves the SIM itself; the other targets the given SIM id.
     */
    fun current(): BalanceSnapshot?
    fun current(simId: String): BalanceSnapshot?
}
