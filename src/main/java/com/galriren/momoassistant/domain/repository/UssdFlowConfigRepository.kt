/*
 * Declares storage for USSD flow configs keyed by network profile id and transaction type.
 * getOverride returns a nullable config for one such pair, save writes a config, and
 * resetToDefault takes the same key pair.
 */
package com.galriren.momoassistant.domain.repository

import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.model.ussd.UssdFlowConfig
import kotlinx.coroutines.flow.Flow

interface UssdFlowConfigRepository {
    suspend fun getOverride(networkProfileId: Long, transactionType: TransactionType): UssdFlowConfig?
    fun getAll(): Flow<List<UssdFlowConfig>>
    suspend fun save(config: UssdFlowConfig)
    suspend fun resetToDefault(networkProfileId: Long, transactionType: TransactionType)
}
