/*
 * Room table of saved contacts. The unique index on phoneNumber allows only one row per phone
 * number, so inserting a second contact with the same number conflicts.
 */
package com.galriren.momoassistant.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "contacts",
    indices = [
        Index(value = ["phoneNumber"], unique = true),
        Index("contactType"),
    ],
)
/**
 * Several property names differ from their column names, so raw SQL must use displayName,
 * phoneNumber, contactType and isFavorite. An id of 0 lets Room generate the key on insert.
 */
data class ContactEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "displayName")
    val name: String,
    @ColumnInfo(name = "phoneNumber")
    val phone: String,
    val country: String?,
    val operator: String?,
    @ColumnInfo(name = "contactType")
    val type: String,
    @ColumnInfo(name = "isFavorite")
    val favorite: Boolean,
    val createdAt: Long,
    val transactionCount: Int = 0,
    val lastTransactionAt: Long? = null,
    val nickname: String? = null,
    val accountNumber: String? = null,
)
