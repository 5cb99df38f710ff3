/*
 * Builds station metadata from the current profile, returning null when there is no profile, no
 * station or no organization.
 */
package com.galriren.momoassistant.core.security.station

import com.galriren.momoassistant.domain.usecase.GetCurrentProfileUseCase

class StationMetadataProviderImpl(
    private val getCurrentProfileUseCase: GetCurrentProfileUseCase
) : StationMetadataProvider {
    override suspend fun getMetadata(): StationMetadata? {
        val profile = getCurrentProfileUseCase()
        return profile?.station?.let {
            StationMetadata(
                stationId = it.id,
                organizationId = profile.organization?.id ?: return null,
                name = it.name,
                ownerUserId = profile.agent?.id,
                stationStatus = StationStatus.ACTIVE,
                lastHeartbeatAt = System.currentTimeMillis(),
                registeredAt = it.createdAt,
                restoredAt = null,
                cloudRestrictions = emptyList()
            )
        }
    }
}
