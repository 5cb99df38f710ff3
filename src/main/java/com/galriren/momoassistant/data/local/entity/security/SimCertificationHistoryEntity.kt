/*
 * Logs each change of a SIM's certification status with its old and new values and a reason.
 * adminUserId may be null, and changedAt is stored in column completedAt.
 */
package com.galriren.momoassistant.data.local.entity.security

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "sim_certification_history")
data class SimCertificationHistoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val simId: String,
    @ColumnInfo(name = "completedAt")
    val changedAt: Long,
    val adminUserId: Long?,
    val oldStatus: String,
    val newStatus: String,
    val reason: String
)
