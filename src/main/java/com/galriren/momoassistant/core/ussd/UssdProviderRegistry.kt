package com.galriren.momoassistant.core.ussd

import com.galriren.momoassistant.domain.model.NetworkProfile

/** Looks up the active [UssdFlowCatalog] for a given [NetworkProfile]. */
interface UssdProviderRegistry {
    /**
     * Never null: a profile with no catalog gets an empty one.
     */
    fun getCatalog(profile: NetworkProfile): UssdFlowCatalog
}
