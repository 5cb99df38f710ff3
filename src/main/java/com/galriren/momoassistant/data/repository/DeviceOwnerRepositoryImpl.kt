/*
 * Adapts DeviceOwnerDao to the domain DeviceOwnerRepository by converting entities to domain
 * models on reads and domain models to entities on writes. Reads come either as Flows that re-map
 * every emission or as one-shot suspend lookups, and deactivateActive chains a one-shot read with
 * an update.
 */
package com.galriren.momoassistant.data.repository

import com.galriren.momoassistant.data.local.dao.DeviceOwnerDao
import com.galriren.momoassistant.data.local.mapper.toDomain
import com.galriren.momoassistant.data.local.mapper.toEntity
import com.galriren.momoassistant.domain.model.DeviceOwner
import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class DeviceOwnerRepositoryImpl(
    private val dao: DeviceOwnerDao
) : DeviceOwnerRepository {

    override fun getAll(): Flow<List<DeviceOwner>> {
        return dao.getAll().map { list ->
            list.map { it.toDomain() }
        }
    }

    override suspend fun getActiveOnce(): DeviceOwner? {
        return dao.getActiveOnce()?.toDomain()
    }

    override fun getActive(): Flow<DeviceOwner?> {
        return dao.getActive().map { it?.toDomain() }
    }

    override suspend fun insert(deviceOwner: DeviceOwner): Long {
        return dao.insert(deviceOwner.toEntity())
    }

    override suspend fun update(deviceOwner: DeviceOwner) {
        dao.update(deviceOwner.toEntity())
    }

    /**
     * When no owner is active this does nothing; otherwise the full owner record is written back
     * through update with only isActive set to false.
     */
    override suspend fun deactivateActive() {
        val active = getActiveOnce()
        if (active != null) {
            val deactivated = active.copy(isActive = false)
            update(deactivated)
        }
    }
}
