package com.galriren.momoassistant.data.repository

import com.galriren.momoassistant.data.local.dao.UssdFlowConfigDao
import com.galriren.momoassistant.data.local.mapper.toDomain
import com.galriren.momoassistant.data.local.mapper.toEntity
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.model.ussd.UssdFlowConfig
import com.galriren.momoassistant.domain.repository.UssdFlowConfigRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class UssdFlowConfigRepositoryImpl(
    private val dao: UssdFlowConfigDao
) : UssdFlowConfigRepository {

    // Types are stored by enum name.
    override suspend fun getOverride(networkProfileId: Long, transactionType: TransactionType): UssdFlowConfig? =
        dao.getOverride(networkProfileId, transactionType.name)?.toDomain()

    override fun getAll(): Flow<List<UssdFlowConfig>> =
        dao.getAll().map { list -> list.map { it.toDomain() } }

    /**
     * The unique (profile, type) index makes REPLACE swap out any override already stored for the
     * pair, so a config built with id 0 replaces rather than duplicates.
     */
    override suspend fun save(config: UssdFlowConfig) {
        dao.upsert(config.toEntity())
    }

    override suspend fun resetToDefault(networkProfileId: Long, transactionType: TransactionType) {
        dao.deleteOverride(networkProfileId, transactionType.name)
    }
}
