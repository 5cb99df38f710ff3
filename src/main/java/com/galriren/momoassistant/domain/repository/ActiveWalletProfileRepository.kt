/*
 * Gives read access to active wallet profiles as a Flow of the full list, plus a nullable one-shot
 * lookup by id.
 */
package com.galriren.momoassistant.domain.repository

import com.galriren.momoassistant.domain.model.ActiveWalletProfile
import kotlinx.coroutines.flow.Flow

interface ActiveWalletProfileRepository {

    fun observeAll(): Flow<List<ActiveWalletProfile>>

    suspend fun getById(id: Long): ActiveWalletProfile?
}
