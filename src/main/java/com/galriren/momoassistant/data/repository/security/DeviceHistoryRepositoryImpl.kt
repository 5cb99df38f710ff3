package com.galriren.momoassistant.data.repository.security

import com.galriren.momoassistant.data.local.dao.security.DeviceHistoryDao
import com.galriren.momoassistant.data.local.entity.security.DeviceHistoryEntity
import com.galriren.momoassistant.domain.model.security.DeviceApprovalStatus
import com.galriren.momoassistant.domain.model.security.DeviceHistoryEntry
import com.galriren.momoassistant.domain.repository.security.DeviceHistoryRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class DeviceHistoryRepositoryImpl(
    private val dao: DeviceHistoryDao
) : DeviceHistoryRepository {

    override fun observeHistoryForDevice(
        deviceIdentifier: String
    ): Flow<List<DeviceHistoryEntry>> {
        // Each list the DAO flow emits is converted as a whole, so subscribers always receive
        // domain entries.
        return dao.observeHistoryForDevice(deviceIdentifier).map { entities ->
            entities.map { it.toDomain() }
        }
    }

    override suspend fun getHistoryForDevice(deviceIdentifier: String): List<DeviceHistoryEntry> {
        return dao.getHistoryForDevice(deviceIdentifier).map { it.toDomain() }
    }

    /**
     * The entry's id is passed through unchanged, and the DAO's Long result is returned as is.
     */
    override suspend fun insert(entry: DeviceHistoryEntry): Long {
        return dao.insert(entry.toEntity())
    }

    private fun DeviceHistoryEntity.toDomain(): DeviceHistoryEntry {
        return DeviceHistoryEntry(
            id = id,
            deviceIdentifier = deviceIdentifier,
            previousStatus = parseStatus(previousStatus),
            newStatus = parseStatus(newStatus),
            reason = reason,
            actor = actor,
            timestamp = timestamp
        )
    }

    /**
     * Storing the enum name is what lets parseStatus restore the same status on read.
     */
    private fun DeviceHistoryEntry.toEntity(): DeviceHistoryEntity {
        return DeviceHistoryEntity(
            id = id,
            deviceIdentifier = deviceIdentifier,
            previousStatus = previousStatus.name,
            newStatus = newStatus.name,
            reason = reason,
            actor = actor,
            timestamp = timestamp
        )
    }

    // Unknown stored values fall back to APPROVED.
    private fun parseStatus(status: String): DeviceApprovalStatus {
        return try {
            // valueOf only accepts the exact constant name, case included.
            DeviceApprovalStatus.valueOf(status)
        } catch (e: Exception) {
            DeviceApprovalStatus.APPROVED
        }
    }
}
