/*
 * Resolves which USSD flow catalog serves a network profile, preferring a supplied catalog and
 * otherwise building one filled only by user overrides.
 */
package com.galriren.momoassistant.data.ussd

import com.galriren.momoassistant.core.ussd.UssdFlowCatalog
import com.galriren.momoassistant.core.ussd.UssdFlowOverrideCache
import com.galriren.momoassistant.core.ussd.UssdProviderRegistry
import com.galriren.momoassistant.domain.model.NetworkProfile

class UssdProviderRegistryImpl(
    private val catalogs: List<UssdFlowCatalog>,
    private val overrideCache: UssdFlowOverrideCache
) : UssdProviderRegistry {

    /**
     * First match wins, so list order settles duplicates; e.g. operator label "mtn" matches a
     * catalog labelled "MTN" only when countries are also equal. A matched catalog is returned as
     * it is, not wrapped with the override cache here.
     */
    override fun getCatalog(profile: NetworkProfile): UssdFlowCatalog {
        // Unknown operators get an empty catalog that user overrides can still fill in.
        return catalogs.firstOrNull { catalog ->
            catalog.provider.country == profile.country &&
                catalog.provider.operatorLabel.equals(profile.operatorLabel, ignoreCase = true)
        } ?: UserOverridableUssdFlowCatalog(
            EmptyUssdFlowCatalog(
                profile.country,
                profile.operatorLabel,
                profile.baseCode
            ),
            overrideCache
        )
    }
}
