/*
 * Defines the Room table of network profiles, each holding a name, country, operator label and
 * base code, plus enabled and default flags.
 */
package com.galriren.momoassistant.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "network_profiles",
    indices = [Index("name"), Index("country"), Index("isDefault"), Index("operatorLabel")]
)
/**
 * displayNameUpper is computed from name when the object is built, so copy(name = x) keeps the old
 * value unless displayNameUpper is also passed.
 */
data class NetworkProfileEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val name: String,
    val country: String,
    val operatorLabel: String,
    val baseCode: String,
    val isDefault: Boolean,
    val isEnabled: Boolean = true,
    val createdAt: Long,
    val providerCode: String? = null,
    val walletCategory: String = "AGENT",
    val displayNameUpper: String = name.uppercase()
)
