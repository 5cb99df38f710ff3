/*
 * Holds a balance amount with its currency and an optional account.
 */
package com.galriren.momoassistant.domain.model.ussd

data class BalanceResult(
    val balance: Double,
    val currency: String,
    val account: String? = null,
)
