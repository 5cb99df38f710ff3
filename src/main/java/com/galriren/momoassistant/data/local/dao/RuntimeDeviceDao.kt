package com.galriren.momoassistant.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.galriren.momoassistant.data.local.entity.RuntimeDeviceEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface RuntimeDeviceDao {

    /**
     * Récupère la configuration actuelle du terminal.
     * Observe en temps réel les changements dans le Room.
     */
    @Query("SELECT * FROM runtime_device WHERE id = $SINGLETON_ID LIMIT 1")
    fun getCurrent(): Flow<RuntimeDeviceEntity?>

    /**
     * One-shot read of the same single row, for callers that do not collect a Flow.
     */
    @Query("SELECT * FROM runtime_device WHERE id = $SINGLETON_ID LIMIT 1")
    suspend fun getCurrentOnce(): RuntimeDeviceEntity?

    /**
     * Enregistre ou écrase la configuration du terminal.
     */
    @Upsert
    suspend fun upsert(entity: RuntimeDeviceEntity)

    /**
     * Mise à jour du dernier heartbeat du terminal.
     */
    @Query("UPDATE runtime_device SET last_heartbeat = :timestamp WHERE id = $SINGLETON_ID")
    suspend fun updateHeartbeat(timestamp: Long)

    /**
     * Met à jour le statut opérationnel du terminal.
     */
    @Query("UPDATE runtime_device SET status = :status WHERE id = $SINGLETON_ID")
    suspend fun updateStatus(status: String)

    companion object {
        // Every query targets this one row. The UPDATE queries change nothing until a row with
        // this id has been upserted.
        const val SINGLETON_ID = 1L
    }
}
