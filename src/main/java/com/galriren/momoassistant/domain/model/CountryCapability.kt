/*
 * Describes what one country supports: a flag per transaction kind, a maximum phone length,
 * accepted ISO 4217 currencies and transfer amount bounds. supportsTransactionType maps a
 * TransactionType onto these flags. Fields with defaults fall back to false when a caller omits
 * them: cash-in, commission check, reference and merchant PIN. The amount range also defaults to
 * 0.0 through Double.MAX_VALUE, so it is effectively unbounded unless set.
 */
package com.galriren.momoassistant.domain.model

/**
 * Définit les capacités et types de transactions supportés par chaque pays
 */
data class CountryCapability(
    val country: Country,
    val supportsMoneyTransfer: Boolean,
    val supportsAgentPayment: Boolean,
    val supportsMerchantPayment: Boolean,
    val supportsCashOut: Boolean,
    val supportsBalance: Boolean,
    val supportsAirtime: Boolean,
    
    val supportsCashIn: Boolean = false,
    val supportsCommissionCheck: Boolean = false,
    val supportsReference: Boolean = false,
    
    // Complications spécifiques
    val maxPhoneLength: Int,
    val requiresMerchantPin: Boolean = false,
    
    // Devises supportées (ISO 4217).
    val supportedCurrencies: Set<String>,

    // Limites de montant (par pays)
    val minTransferAmount: Double = 0.0,
    val maxTransferAmount: Double = Double.MAX_VALUE
) {
    /**
     * The when expression must cover every TransactionType, so adding a new constant breaks
     * compilation until it is mapped here. For example, CASH_IN on a capability built without
     * supportsCashIn returns false. Incoming and external transactions return true whatever the
     * flags say.
     */
    fun supportsTransactionType(type: TransactionType): Boolean {
        return when (type) {
            TransactionType.MONEY_TRANSFER -> supportsMoneyTransfer
            TransactionType.AGENT_PAYMENT -> supportsAgentPayment
            TransactionType.MERCHANT_PAYMENT -> supportsMerchantPayment
            TransactionType.CASH_OUT -> supportsCashOut
            TransactionType.BALANCE_CHECK -> supportsBalance
            TransactionType.AIRTIME_TRANSFER -> supportsAirtime
            TransactionType.CASH_IN -> supportsCashIn
            TransactionType.COMMISSION_CHECK -> supportsCommissionCheck
            // Transactions reçues / externes : toujours supportées
            TransactionType.INCOMING_TRANSFER,
            TransactionType.EXTERNAL_TRANSACTION -> true
        }
    }
}
