/*
 * Chooses, per country and operator pair, between catalogs built from locally cached server flows
 * and a hardcoded fallback registry. refresh() loads the sync status and active cached flows from
 * the two DAOs into in-memory maps keyed by (country, operatorLabel); getCatalog only reads those
 * maps. Until refresh() has run, both maps are empty, so every profile gets the fallback catalog.
 */
package com.galriren.momoassistant.data.ussd

import com.galriren.momoassistant.core.ussd.UssdFlowCatalog
import com.galriren.momoassistant.core.ussd.UssdProviderRegistry
import com.galriren.momoassistant.data.local.dao.UssdFlowCacheDao
import com.galriren.momoassistant.data.local.dao.UssdPairSyncStateDao
import com.galriren.momoassistant.data.local.entity.UssdFlowCacheEntity
import com.galriren.momoassistant.domain.model.NetworkProfile

class ServerBackedUssdProviderRegistry(
    private val hardcodedFallback: UssdProviderRegistry,
    private val ussdFlowCacheDao: UssdFlowCacheDao,
    private val syncStateDao: UssdPairSyncStateDao,
) : UssdProviderRegistry {
    @Volatile
    private var syncStateByPair: Map<Pair<String, String>, String> = emptyMap()

    @Volatile
    private var activeFlowsByPair: Map<Pair<String, String>, List<UssdFlowCacheEntity>> = emptyMap()

    override fun getCatalog(profile: NetworkProfile): UssdFlowCatalog {
        // The key uses the ISO code, which must match the country string stored on the DAO
        // entities for a lookup to hit.
        val key = profile.country.isoCode to profile.operatorLabel
        // Only pairs the server reports as KNOWN use the cached remote flows.
        return when (syncStateByPair[key]) {
            "KNOWN" -> remoteocatalogFor(profile)
            "UNKNOWN" -> hardcodedFallback.getCatalog(profile)
            null -> hardcodedFallback.getCatalog(profile)
            else -> hardcodedFallback.getCatalog(profile)
        }
    }

    /**
     * The maps are swapped one after the other, so a concurrent getCatalog may briefly see new
     * statuses alongside the old flows; with duplicate pairs, associate keeps the last status.
     */
    suspend fun refresh() {
        syncStateByPair = syncStateDao.getAll().associate { entity ->
            (entity.country to entity.operatorLabel) to entity.status
        }
        activeFlowsByPair = ussdFlowCacheDao.getAllActive()
            .groupBy { entity -> entity.country to entity.operatorLabel }
    }

    private fun remoteocatalogFor(profile: NetworkProfile): UssdFlowCatalog {
        // A KNOWN pair with no active cached flows still gets a remote catalog, built from an
        // empty list.
        val flows = activeFlowsByPair[profile.country.isoCode to profile.operatorLabel].orEmpty()
        return RemoteUssdFlowCatalog(profile, flows)
    }
}
