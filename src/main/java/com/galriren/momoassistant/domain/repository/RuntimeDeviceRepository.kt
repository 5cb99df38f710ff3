/*
 * Holds the current runtime device, with a Flow and a one-shot read, a full save, and narrower
 * updates of only the status or only the heartbeat timestamp.
 */
package com.galriren.momoassistant.domain.repository

import com.galriren.momoassistant.domain.model.RuntimeDevice
import com.galriren.momoassistant.domain.model.RuntimeStatus
import kotlinx.coroutines.flow.Flow

interface RuntimeDeviceRepository {

    fun getCurrent(): Flow<RuntimeDevice?>

    suspend fun getCurrentOnce(): RuntimeDevice?

    suspend fun save(device: RuntimeDevice)

    suspend fun updateStatus(status: RuntimeStatus)

    suspend fun updateHeartbeat(timestamp: Long)
}
