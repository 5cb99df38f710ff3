package com.galriren.momoassistant.core.finance.balance

/**
 * Port écriture : enregistre un solde vérifié s'il est plus récent que celui connu.
 */
interface WalletBalanceStore : WalletBalanceProvider {
    /**
     * A snapshot not newer than the stored one is not saved.
     */
    fun saveIfNewer(snapshot: BalanceSnapshot)
}
