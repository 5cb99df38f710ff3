package com.galriren.momoassistant.data.local.entity.security

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Ghi nhận sự kiện chuyển SIM tại một khe SIM logic.
 */
@Entity(tableName = "sim_swaps")
data class SimSwapEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,

    val logicalSlot: Int,

    @ColumnInfo(name = "createdAt")
    val detectedAt: Long,

    val oldIccid: String?,

    val newIccid: String?,

    val oldImsi: String?,

    val newImsi: String?,

    val reason: String?,

    val triggerSource: String?,

    @ColumnInfo(name = "detected_by")
    val detectedBy: String?
)
