/*
 * Every external subtype maps to exactly one direction; the when has no else branch, so a new
 * subtype will not compile until it joins a group.
 */
@file:JvmName("TreasuryDirectionKt")

package com.galriren.momoassistant.domain.model

import com.galriren.momoassistant.domain.model.sms.ExternalSubtype

/** Direction trésorerie d'un sous-type externe. */
fun resolveTreasuryDirection(externalSubtype: ExternalSubtype): TreasuryDirection = when (externalSubtype) {
    // Each of these becomes INCOME in classifyTreasury.
    ExternalSubtype.AGENT_COMMISSION,
    ExternalSubtype.CASH_OUT,
    ExternalSubtype.MERCHANT_DEPOSIT,
    ExternalSubtype.MERCHANT_INTERNAL_TRANSFER_IN,
    ExternalSubtype.MERCHANT_SETTLEMENT_TO_AGENT,
    -> TreasuryDirection.INCOMING

    // These become EXPENSE in classifyTreasury.
    ExternalSubtype.CASH_IN,
    ExternalSubtype.MERCHANT_PAYMENT,
    ExternalSubtype.AGENT_PAYMENT,
    ExternalSubtype.MERCHANT_INTERNAL_TRANSFER_OUT,
    -> TreasuryDirection.OUTGOING
}
