/*
 * Holds one encrypted PIN per network profile, keyed by the profile's id and deleted along with
 * that profile by the cascading foreign key. The ciphertext is stored next to its iv, and equals
 * and hashCode compare both arrays by content.
 */
package com.galriren.momoassistant.data.local.entity.security

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import com.galriren.momoassistant.data.local.entity.NetworkProfileEntity

@Entity(
    tableName = "pin_vault",
    foreignKeys = [ForeignKey(
        entity = NetworkProfileEntity::class,
        parentColumns = ["id"],
        childColumns = ["profileId"],
        onDelete = ForeignKey.CASCADE
    )]
)
data class PinVaultEntity(
    @PrimaryKey @ColumnInfo(name = "profileId") val networkProfileId: Long,
    val ciphertext: ByteArray,
    val iv: ByteArray,
    val updatedAt: Long
) {
    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PinVaultEntity) return false
        return networkProfileId == other.networkProfileId &&
            ciphertext.contentEquals(other.ciphertext) &&
            iv.contentEquals(other.iv) &&
            updatedAt == other.updatedAt
    }

    /**
     * Combines the id, both array content hashes and updatedAt with the multiplier 31, matching
     * the fields that equals checks.
     */
    override fun hashCode(): Int {
        var result = networkProfileId.hashCode()
        result = 31 * result + ciphertext.contentHashCode()
        result = 31 * result + iv.contentHashCode()
        result = 31 * result + updatedAt.hashCode()
        return result
    }
}
