/*
 * Defines the Room table holding a user's PIN record: a hash with its salt, an update time, a
 * failed-attempt count and a lock time. The cascading foreign key deletes the row along with its
 * user, and equals and hashCode are written by hand so the byte arrays compare by content.
 */
package com.galriren.momoassistant.data.local.entity.security

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.galriren.momoassistant.data.local.entity.UserEntity

/**
 * Because userId is both the primary key and a unique index, each user has at most one row, and a
 * second insert for the same user conflicts.
 */
@Entity(
    tableName = "agent_access_pins",
    foreignKeys = [ForeignKey(
        entity = UserEntity::class, parentColumns = ["id"], childColumns = ["userId"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("userId", unique = true)]
)
data class AgentAccessPinEntity(
    @PrimaryKey val userId: Long,
    @ColumnInfo(name = "pin_hash") val pinHash: ByteArray,
    @ColumnInfo(name = "salt") val salt: ByteArray,
    @ColumnInfo(name = "updated_at") val updatedAt: Long,
    @ColumnInfo(name = "failedAttempts") val failedAttempts: Int = 0,
    @ColumnInfo(name = "lockedUntilMillis") val lockedUntil: Long = 0L
) {
    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AgentAccessPinEntity) return false
        return userId == other.userId &&
            pinHash.contentEquals(other.pinHash) &&
            salt.contentEquals(other.salt) &&
            updatedAt == other.updatedAt &&
            failedAttempts == other.failedAttempts &&
            lockedUntil == other.lockedUntil
    }

    /**
     * Folds each field into the result with the multiplier 31, using content hashes for the arrays
     * so that entities equal under equals also hash equally.
     */
    override fun hashCode(): Int {
        var result = userId.hashCode()
        result = 31 * result + pinHash.contentHashCode()
        result = 31 * result + salt.contentHashCode()
        result = 31 * result + updatedAt.hashCode()
        result = 31 * result + failedAttempts.hashCode()
        result = 31 * result + lockedUntil.hashCode()
        return result
    }
}
