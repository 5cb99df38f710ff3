/*
 * Data holder linking an optional SIM slot and subscription to carrier, network, country, wallet
 * category, currency and status flags.
 */
package com.galriren.momoassistant.domain.model

data class ActiveWalletProfile(
    val id: Long,
    val simSlot: SimSlot?,
    val subscriptionId: Int?,
    val carrier: String,
    val network: String,
    val country: Country,
    val walletCategory: WalletCategory,
    val currency: String,
    val pinConfigured: Boolean,
    val enabled: Boolean,
    val simIdentity: String?
)
