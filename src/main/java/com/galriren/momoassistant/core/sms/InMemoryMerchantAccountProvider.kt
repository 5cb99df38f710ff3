/*
 * Classifies a counterparty name in two steps: it must start with one of the prefixes
 * (case-insensitive), and then its uppercased form is searched for marker substrings.
 */
package com.galriren.momoassistant.core.sms

/**
 * Classification par défaut des comptes commerce Moov, à partir de préfixes
 * de contrepartie et de marqueurs connus.
 */
class InMemoryMerchantAccountProvider(
    private val accountPrefixes: List<String> = listOf("TRANS GHANA ACCESS"),
    private val internalTransferMarkers: List<String> = listOf("P2M", "LVC"),
    private val settlementMarkers: List<String> = listOf("IFU")
) : MerchantAccountProvider {

    override suspend fun classify(counterpartyName: String): MerchantAccountKind? {
        // A name that starts with none of the prefixes returns null before any marker is checked.
        if (accountPrefixes.none { counterpartyName.startsWith(it, ignoreCase = true) }) return null
        val upper = counterpartyName.uppercase()
        return when {
            // Internal-transfer markers are checked before settlement ones, so a name containing
            // both "P2M" and "IFU" is INTERNAL_TRANSFER; markers are matched against the
            // uppercased name.
            internalTransferMarkers.any { upper.contains(it) } -> MerchantAccountKind.INTERNAL_TRANSFER
            settlementMarkers.any { upper.contains(it) } -> MerchantAccountKind.SETTLEMENT
            else -> null
        }
    }
}
