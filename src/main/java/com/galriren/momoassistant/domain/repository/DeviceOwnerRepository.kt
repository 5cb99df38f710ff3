/*
 * Stores device owners, with Flow and one-shot reads of the active owner, a Flow of all owners,
 * and insert, update and deactivate calls.
 */
package com.galriren.momoassistant.domain.repository

import com.galriren.momoassistant.domain.model.DeviceOwner
import kotlinx.coroutines.flow.Flow

interface DeviceOwnerRepository {

    fun getActive(): Flow<DeviceOwner?>

    suspend fun getActiveOnce(): DeviceOwner?

    fun getAll(): Flow<List<DeviceOwner>>

    suspend fun insert(deviceOwner: DeviceOwner): Long

    suspend fun update(deviceOwner: DeviceOwner)

    suspend fun deactivateActive()
}
