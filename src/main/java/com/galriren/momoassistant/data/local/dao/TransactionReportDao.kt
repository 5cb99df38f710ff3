/*
 * Stores generated transaction reports and lists them newest first by generation time. On insert,
 * a row whose key clashes is replaced.
 */
package com.galriren.momoassistant.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galriren.momoassistant.data.local.entity.TransactionReportEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface TransactionReportDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: TransactionReportEntity): Long

    @Query("SELECT * FROM transaction_reports ORDER BY generated_at DESC")
    fun getAll(): Flow<List<TransactionReportEntity>>

    /**
     * Returns null when no report has this reference; if several do, any one of them.
     */
    @Query("SELECT * FROM transaction_reports WHERE reference = :reference LIMIT 1")
    suspend fun findByReference(reference: String): TransactionReportEntity?
}
