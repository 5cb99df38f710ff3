/*
 * Declares storage of encrypted PINs keyed by profile id, with clearing for one profile or all of
 * them. Status can be read per profile or observed as a Flow map from profile id to status.
 */
package com.galriren.momoassistant.domain.repository.security

import com.galriren.momoassistant.domain.model.security.EncryptedPin
import com.galriren.momoassistant.domain.model.security.PinVaultStatus
import kotlinx.coroutines.flow.Flow

interface PinVaultRepository {
    suspend fun save(profileId: Long, encryptedPin: EncryptedPin)
    /**
     * The result is nullable, so callers must handle a profile with no PIN returned.
     */
    suspend fun get(profileId: Long): EncryptedPin?
    suspend fun clear(profileId: Long)
    suspend fun clearAll()
    suspend fun getStatus(profileId: Long): PinVaultStatus
    fun observeStatus(profileId: Long): Flow<PinVaultStatus>
    fun observeAllStatuses(): Flow<Map<Long, PinVaultStatus>>
}
