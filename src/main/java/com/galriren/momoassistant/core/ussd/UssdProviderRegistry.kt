package com.galriren.momoassistant.core.ussd

import com.galriren.momoassistant.domain.model.NetworkProfile

/** Looks up the active [UssdFlowCatalog] for a given [NetworkProfile]. */
interface UssdProviderRegistry {
    /**
     * Nullable, so callers must handle a profile with no catalog.
     */
    fun getCatalog(profile: NetworkProfile): UssdFlowCatalog?
}
