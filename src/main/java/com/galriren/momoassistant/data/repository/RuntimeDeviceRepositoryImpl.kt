package com.galriren.momoassistant.data.repository

import com.galriren.momoassistant.data.local.dao.RuntimeDeviceDao
import com.galriren.momoassistant.data.local.mapper.toDomain
import com.galriren.momoassistant.data.local.mapper.toEntity
import com.galriren.momoassistant.domain.model.RuntimeDevice
import com.galriren.momoassistant.domain.model.RuntimeStatus
import com.galriren.momoassistant.domain.repository.RuntimeDeviceRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class RuntimeDeviceRepositoryImpl(
    private val dao: RuntimeDeviceDao
) : RuntimeDeviceRepository {

    /**
     * A null row stays null in the stream, so collectors see that no current device exists rather
     * than getting an error.
     */
    override fun getCurrent(): Flow<RuntimeDevice?> =
        dao.getCurrent().map { it?.toDomain() }

    override suspend fun getCurrentOnce(): RuntimeDevice? =
        dao.getCurrentOnce()?.toDomain()

    override suspend fun save(device: RuntimeDevice) =
        dao.upsert(device.toEntity())

    /**
     * The enum's name is what gets stored, so renaming a RuntimeStatus constant changes the stored
     * text.
     */
    override suspend fun updateStatus(status: RuntimeStatus) =
        dao.updateStatus(status.name)

    override suspend fun updateHeartbeat(timestamp: Long) =
        dao.updateHeartbeat(timestamp)
}
