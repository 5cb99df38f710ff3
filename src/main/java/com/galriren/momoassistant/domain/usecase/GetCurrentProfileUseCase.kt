/*
 * Builds the current profile by following the active device owner to its user, then to that user's
 * organization and, when set, its station.
 */
package com.galriren.momoassistant.domain.usecase

import com.galriren.momoassistant.domain.model.CurrentProfile
import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.repository.OrganizationRepository
import com.galriren.momoassistant.domain.repository.StationRepository
import com.galriren.momoassistant.domain.repository.UserRepository

/**
 * Returns the full set of profiles represented by the active DeviceOwner row, or null
 * if there is no active DeviceOwner.
 */
class GetCurrentProfileUseCase(
    private val deviceOwnerRepository: DeviceOwnerRepository,
    private val userRepository: UserRepository,
    private val stationRepository: StationRepository,
    private val organizationRepository: OrganizationRepository
) {
    suspend operator fun invoke(): CurrentProfile? {
        // Null is returned only when there is no active owner, so callers can tell that apart from
        // an owner with no usable user.
        val deviceOwner = deviceOwnerRepository.getActiveOnce() ?: return null
        val userId = deviceOwner.userId ?: return CurrentProfile(null, null, null)
        // A missing user id or user row yields a CurrentProfile with all three parts null.
        val user = userRepository.getById(userId) ?: return CurrentProfile(null, null, null)
        val organization = organizationRepository.getById(user.organizationId)
        // The station lookup is skipped when the user has no station id.
        val station = user.stationId?.let { stationRepository.getById(it) }
        return CurrentProfile(
            agent = user,
            station = station,
            organization = organization
        )
    }
}
