/*
 * Turns the device's current SIM listing into KnownSim entries and answers lookups by subscription
 * id or SIM id. Each lookup rebuilds the whole list from simInfoProvider, so nothing is cached and
 * results follow the SIM state at call time.
 */
package com.galriren.momoassistant.core.sms

import com.galriren.momoassistant.core.finance.SimIdentity
import com.galriren.momoassistant.core.sim.SimInfoProvider
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.sim.SimSelectionResult

class SimInfoKnownSimProvider(
    private val simInfoProvider: SimInfoProvider,
) : KnownSimProvider {

    private fun knownSims(): List<OperatorDetector.KnownSim> {
        // Any result other than SimSelectionResult.Available becomes an empty list, so both
        // finders then return null.
        return (simInfoProvider.getAvailableSims() as? SimSelectionResult.Available)
            ?.simCards
            ?.map { sim ->
                OperatorDetector.KnownSim(
                    subscriptionId = sim.subscriptionId,
                    operatorLabel = sim.carrierName,
                    simId = SimIdentity.of(sim.slot.ordinal, sim.subscriptionId),
                    country = sim.countryIso?.let { iso -> Country.entries.firstOrNull { it.isoCode == iso } },
                )
            } ?: emptyList()
    }

    override suspend fun findBySubscriptionId(subscriptionId: Int): OperatorDetector.KnownSim? {
        return knownSims().firstOrNull { it.subscriptionId == subscriptionId }
    }

    override suspend fun findBySimId(simId: String): OperatorDetector.KnownSim? {
        return knownSims().firstOrNull { it.simId == simId }
    }
}
