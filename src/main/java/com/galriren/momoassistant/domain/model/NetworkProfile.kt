/*
 * Holds one configured network entry and derives its Operator and usability from the stored
 * fields.
 */
package com.galriren.momoassistant.domain.model

import kotlin.text.equals

data class NetworkProfile(
    val id: Long = 0,
    val name: String,
    val country: Country,
    val operatorLabel: String,
    val baseCode: String,
    val isDefault: Boolean,
    val isEnabled: Boolean = true,
    val createdAt: Long,
    val providerCode: String? = null,
    val walletCategory: WalletCategory = WalletCategory.AGENT,
)

fun NetworkProfile.matchedOperator(): Operator? = Operator.values().firstOrNull {
    /**
     * Matches operatorLabel against constant names such as MTN, ignoring case, not against display
     * labels; no match gives null.
     */
    it.name.equals(operatorLabel, ignoreCase = true)
}

fun NetworkProfile.isUsable(): Boolean = isEnabled && baseCode.isNotBlank()
