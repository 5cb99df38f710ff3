/*
 * Room table holding one verified balance per SIM. Because simId is the primary key, a second
 * snapshot with the same simId conflicts with the stored row.
 */
package com.galriren.momoassistant.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "balance_snapshots",
    indices = [Index("simId"), Index("version")],
)
/**
 * Confidence, attribution confidence and source are stored as free-form strings, and version has
 * its own index.
 */
data class BalanceSnapshotEntity(
    @PrimaryKey val simId: String,
    val subscriptionId: Int?,
    val iccid: String?,
    val verifiedBalance: Double,
    val confidence: String,
    val simAttributionConfidence: String,
    val source: String,
    val verifiedAtMillis: Long,
    val version: Long,
)
