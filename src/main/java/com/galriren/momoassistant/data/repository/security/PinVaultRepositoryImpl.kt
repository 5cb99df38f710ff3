package com.galriren.momoassistant.data.repository.security

import com.galriren.momoassistant.data.local.dao.security.PinVaultDao
import com.galriren.momoassistant.data.local.mapper.security.toDomain
import com.galriren.momoassistant.data.local.mapper.security.toEntity
import com.galriren.momoassistant.domain.model.security.EncryptedPin
import com.galriren.momoassistant.domain.model.security.PinVaultStatus
import com.galriren.momoassistant.domain.repository.security.PinVaultRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class PinVaultRepositoryImpl(private val dao: PinVaultDao) : PinVaultRepository {

    override fun observeStatus(profileId: Long): Flow<PinVaultStatus> =
        dao.observe(profileId).map { if (it != null) PinVaultStatus.CONFIGURED else PinVaultStatus.NOT_CONFIGURED }

    override suspend fun getStatus(profileId: Long): PinVaultStatus =
        if (dao.get(profileId) != null) PinVaultStatus.CONFIGURED else PinVaultStatus.NOT_CONFIGURED

    override suspend fun save(profileId: Long, encryptedPin: EncryptedPin) {
        // Each save stamps the entity with the current wall-clock time in milliseconds, alongside
        // the profile id it belongs to.
        dao.save(encryptedPin.toEntity(profileId, System.currentTimeMillis()))
    }

    override suspend fun get(profileId: Long): EncryptedPin? =
        dao.get(profileId)?.toDomain()

    override suspend fun clear(profileId: Long) {
        dao.clear(profileId)
    }

    override suspend fun clearAll() {
        dao.clearAll()
    }

    /**
     * Only profiles with a row appear, all as CONFIGURED; callers must treat missing keys as
     * NOT_CONFIGURED, and if two rows share an id, associate keeps the last.
     */
    override fun observeAllStatuses(): Flow<Map<Long, PinVaultStatus>> =
        dao.observeAll().map { rows ->
            rows.associate { it.networkProfileId to PinVaultStatus.CONFIGURED }
        }
}
