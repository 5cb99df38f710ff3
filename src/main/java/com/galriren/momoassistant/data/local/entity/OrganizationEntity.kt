/*
 * Room row for one organization, with its id generated on insert when left at zero.
 */
package com.galriren.momoassistant.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * displayNameUpper is derived from name only when the object is built, so copy(name = ...) keeps
 * the old uppercase value unless that value is passed too.
 */
@Entity(tableName = "organizations")
data class OrganizationEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val name: String,
    val status: String,
    val logoUri: String? = null,
    val primaryCountry: String? = null,
    val secondaryCountry: String? = null,
    val organizationCode: String,
    @ColumnInfo(name = "organizationUuid")
    val uuid: String = "",
    val createdAt: Long,
    val displayNameUpper: String = name.uppercase()
)
