/*
 * Declares storage of device history entries: insert returns a Long, and the entries for one
 * device identifier can be read once or observed as a Flow.
 */
package com.galriren.momoassistant.domain.repository.security

import com.galriren.momoassistant.domain.model.security.DeviceHistoryEntry
import kotlinx.coroutines.flow.Flow

interface DeviceHistoryRepository {
    suspend fun insert(entry: DeviceHistoryEntry): Long
    fun observeHistoryForDevice(deviceIdentifier: String): Flow<List<DeviceHistoryEntry>>
    suspend fun getHistoryForDevice(deviceIdentifier: String): List<DeviceHistoryEntry>
}
