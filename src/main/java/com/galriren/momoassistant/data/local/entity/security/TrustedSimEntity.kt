package com.galriren.momoassistant.data.local.entity.security

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Danh sách các thẻ SIM đã được người dùng xác thực và tin cậy.
 */
@Entity(tableName = "trusted_sims")
data class TrustedSimEntity(
    @PrimaryKey val simId: String,
    val iccid: String?,
    val imsi: String?,
    val phoneNumber: String?,
    val operatorLabel: String,
    val countryIso: String?,
    val subscriptionId: Int,
    @ColumnInfo(name = "lastKnownSlot")
    val logicalSlot: Int,
    val physicalSlot: Int,
    val simType: String,
    val enrollmentSource: String,
    val certificationStatus: String,
    val certifiedAt: Long?,
    val lastUsedAt: Long,
    val linkedAt: Long = System.currentTimeMillis()
)
