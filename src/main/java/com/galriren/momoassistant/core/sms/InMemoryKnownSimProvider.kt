/*
 * Answers known-SIM lookups from a fixed list given at construction; each lookup scans the list in
 * order and returns the first match, or null.
 */
package com.galriren.momoassistant.core.sms

/**
 * Source de SIM connues en mémoire, vide par défaut.
 */
class InMemoryKnownSimProvider(
    private val knownSims: List<OperatorDetector.KnownSim> = emptyList()
) : KnownSimProvider {

    /**
     * If subscription ids repeat, the earliest entry in the list wins.
     */
    override suspend fun findBySubscriptionId(subscriptionId: Int): OperatorDetector.KnownSim? =
        knownSims.firstOrNull { it.subscriptionId == subscriptionId }

    override suspend fun findBySimId(simId: String): OperatorDetector.KnownSim? =
        knownSims.firstOrNull { it.simId == simId }
}
