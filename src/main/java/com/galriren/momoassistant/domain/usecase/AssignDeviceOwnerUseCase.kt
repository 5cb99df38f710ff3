/*
 * Makes a user the active device owner for an organization by first saving any currently active
 * owner as inactive and then inserting a new active record.
 */
package com.galriren.momoassistant.domain.usecase

import com.galriren.momoassistant.domain.model.DeviceOwner
import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository

class AssignDeviceOwnerUseCase(
    private val deviceOwnerRepository: DeviceOwnerRepository,
) {
    suspend operator fun invoke(organizationId: Long, userId: Long) {
        val active = deviceOwnerRepository.getActiveOnce()
        // With no active owner, the update is skipped and only the insert runs.
        if (active != null) {
            deviceOwnerRepository.update(active.copy(isActive = false))
        }
        deviceOwnerRepository.insert(
            DeviceOwner(
                organizationId = organizationId,
                userId = userId,
                isActive = true,
            )
        )
    }
}
