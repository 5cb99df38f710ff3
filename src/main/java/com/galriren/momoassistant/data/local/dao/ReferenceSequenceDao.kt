/*
 * Keeps one counter per organization code and date key and returns the next value from it.
 */
package com.galriren.momoassistant.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import com.galriren.momoassistant.data.local.entity.ReferenceSequenceEntity

@Dao
interface ReferenceSequenceDao {
    @Upsert
    suspend fun upsert(entity: ReferenceSequenceEntity)

    @Query("SELECT last_seq FROM reference_sequences WHERE organization_id = :orgCode AND date_key = :dateKey")
    suspend fun getLastSequence(orgCode: String, dateKey: String): Int?

    @Transaction
    suspend fun nextSequence(orgCode: String, dateKey: String): Int {
        // A missing row counts as 0, so the first call for a pair returns 1, and the upsert stores
        // that same value.
        val last = getLastSequence(orgCode, dateKey) ?: 0
        val next = last + 1
        upsert(ReferenceSequenceEntity(orgCode, dateKey, next))
        return next
    }
}
