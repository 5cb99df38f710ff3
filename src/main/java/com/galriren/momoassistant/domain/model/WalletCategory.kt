/*
 * Categories a wallet can belong to: agent or merchant.
 */
package com.galriren.momoassistant.domain.model

enum class WalletCategory {
    AGENT,
    MERCHANT,
}
