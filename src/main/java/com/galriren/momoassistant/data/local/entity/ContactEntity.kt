package com.galriren.momoassistant.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index on phone rejects a second contact with the same phone under the default
 * conflict strategy.
 */
@Entity(
    tableName = "contacts",
    indices = [
        Index(value = ["phone"], unique = true),
        Index("type"),
    ],
)
data class ContactEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val phone: String,
    val country: String?,
    val operator: String?,
    val type: String,
    val favorite: Boolean,
    val createdAt: Long,
    val transactionCount: Int = 0,
    val lastTransactionAt: Long? = null,
)
