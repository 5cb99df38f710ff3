@file:JvmName("TreasuryClassificationKt")

package com.galriren.momoassistant.domain.model

import com.galriren.momoassistant.domain.model.sms.ExternalSubtype

/**
 * Mapping par type → sens trésorerie agent.
 * Pour EXTERNAL_TRANSACTION, utilise [resolveTreasuryDirection] ; sans sous-type → [TreasuryClassification.NEUTRAL].
 */
fun classifyTreasury(
    transactionType: TransactionType,
    externalSubtype: ExternalSubtype?,
): TreasuryClassification = when (transactionType) {
    // Argent entrant chez l'agent
    TransactionType.CASH_OUT,
    TransactionType.INCOMING_TRANSFER,
    -> TreasuryClassification.INCOME

    // Argent sortant de chez l'agent
    TransactionType.CASH_IN,
    TransactionType.AGENT_PAYMENT,
    TransactionType.MERCHANT_PAYMENT,
    TransactionType.AIRTIME_TRANSFER,
    TransactionType.MONEY_TRANSFER,
    -> TreasuryClassification.EXPENSE

    // Consultations — mouvement de trésorerie zéro
    TransactionType.BALANCE_CHECK,
    TransactionType.COMMISSION_CHECK,
    -> TreasuryClassification.NEUTRAL

    // A null subtype falls through to NEUTRAL. Both whens list every case with no else, so a new
    // TransactionType or TreasuryDirection will not compile until it is mapped here.
    TransactionType.EXTERNAL_TRANSACTION -> externalSubtype?.let {
        when (resolveTreasuryDirection(it)) {
            TreasuryDirection.INCOMING -> TreasuryClassification.INCOME
            TreasuryDirection.OUTGOING -> TreasuryClassification.EXPENSE
        }
    } ?: TreasuryClassification.NEUTRAL
}
