/*
 * Keeps the latest verified balance by writing each reading to a single legacy BalanceStore and,
 * when one is given, to a per-SIM WalletBalanceStore. Reads prefer the per-SIM store under a
 * SimResolver-resolved id and fall back to the legacy snapshot. Both record methods number a new
 * snapshot one above the legacy store's current version, so SMS and manual readings share one
 * sequence.
 */
package com.galriren.momoassistant.core.finance.balance

import com.galriren.momoassistant.domain.model.sms.ParsedSms
import kotlinx.coroutines.flow.StateFlow

class BalanceEngine(
    private val prefs: BalanceStore,
    private val walletBalanceStore: WalletBalanceStore? = null,
    private val simResolver: SimResolver? = null
) : BalanceProvider {

    /**
     * The flow mirrors only the legacy store, never the per-SIM one; lazy defers reading it until
     * first use.
     */
    val snapshotFlow: StateFlow<BalanceSnapshot?> by lazy { prefs.snapshotFlow }

    override fun current(): BalanceSnapshot? {
        // When the resolver or the per-SIM store yields nothing, the legacy snapshot is returned
        // unchanged, whatever SIM it names.
        val simId = simResolver?.resolveSimId(null)
        simId
            ?.let { walletBalanceStore?.get(it) }
            ?.let { return it }
        return prefs.get()
    }

    override fun current(simId: String): BalanceSnapshot? {
        val resolvedSimId = simResolver?.resolveSimId(simId) ?: simId
        walletBalanceStore?.get(resolvedSimId)?.let { return it }

        val legacySnapshot = prefs.get()
        if (legacySnapshot == null) return null
        // A legacy snapshot tagged with another SIM is withheld. An untagged one is relabelled, so
        // legacy simId null with a request for "SIM_1" returns a copy whose simId is "SIM_1".
        if (legacySnapshot.simId != null && legacySnapshot.simId != resolvedSimId) return null

        return legacySnapshot.copy(simId = resolvedSimId)
    }

    /**
     * Enregistre le solde lu dans un SMS analysé, s'il en contient un.
     */
    fun recordSmsReading(reading: ParsedSms): BalanceSnapshot? {
        val balance = reading.balance ?: return null

        // Résolution de l'identité SIM du message SMS reçu
        val resolvedSimId = simResolver?.resolveSimId(reading.simId, reading.subscriptionId) ?: reading.simId

        val previous = prefs.get()
        // With no prior snapshot the first version is 1.
        val nextVersion = (previous?.version ?: 0L) + 1L

        val snapshot = BalanceSnapshot(
            simId = resolvedSimId,
            subscriptionId = reading.subscriptionId,
            iccid = null,
            verifiedBalance = balance,
            confidence = BalanceConfidence.VERIFIED,
            simAttributionConfidence = if (resolvedSimId != null) {
                // Attribution counts as VERIFIED whenever any id is known, including a raw simId
                // that the resolver did not map.
                SimAttributionConfidence.VERIFIED
            } else {
                SimAttributionConfidence.UNKNOWN
            },
            source = BalanceSource.SMS,
            verifiedAtMillis = reading.receivedAt,
            version = nextVersion
        )

        // Both stores get the same snapshot, and the caller receives it whatever either store does
        // with it.
        prefs.saveIfNewer(snapshot)
        walletBalanceStore?.saveIfNewer(snapshot)
        return snapshot
    }

    /**
     * Mémorise un relevé créé par la vérification manuelle du solde.
     */
    fun recordManualCheck(balance: Double, simId: String?, subscriptionId: Int?, atMillis: Long): BalanceSnapshot {
        // Résolution de l'identité SIM lors d'une vérification manuelle
        val resolvedSimId = simResolver?.resolveSimId(simId, subscriptionId) ?: simId

        val previous = prefs.get()
        val nextVersion = (previous?.version ?: 0L) + 1L

        val snapshot = BalanceSnapshot(
            simId = resolvedSimId,
            subscriptionId = subscriptionId,
            iccid = null,
            verifiedBalance = balance,
            confidence = BalanceConfidence.VERIFIED,
            simAttributionConfidence = if (resolvedSimId != null) {
                SimAttributionConfidence.VERIFIED
            } else {
                SimAttributionConfidence.UNKNOWN
            },
            source = BalanceSource.MANUAL_CHECK,
            verifiedAtMillis = atMillis,
            version = nextVersion
        )

        prefs.saveIfNewer(snapshot)
        walletBalanceStore?.saveIfNewer(snapshot)
        return snapshot
    }
}
