package com.galriren.momoassistant.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey

/**
 * Deleting a contact keeps its transactions and only clears contactId, so the copied phoneNumber
 * and contactName keep history readable. The contactId index lets those parent deletes find child
 * rows without scanning the whole table.
 */
@Entity(
    tableName = "transactions",
    foreignKeys = [
        ForeignKey(
            entity = ContactEntity::class,
            parentColumns = ["id"],
            childColumns = ["contactId"],
            onDelete = ForeignKey.SET_NULL // If contact deleted, set transaction.contactId to null
        )
    ],
    indices = [androidx.room.Index(value = ["contactId"])]
)
/**
 * An id of 0 makes Room generate the key on insert. Only transactionUid has a fixed column name;
 * renaming any other property renames its column and needs a schema migration.
 */
data class TransactionEntity(
    @androidx.room.PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val contactId: Long?, // Nullable, can be linked to ContactEntity
    val phoneNumber: String, // Denormalized for quick display
    val contactName: String, // Denormalized for quick display

    val country: String, // e.g., "Cameroon"
    val operator: String, // e.g., "MTN Mobile Money"

    val transactionType: String, // This should store a string representation of TransactionType enum, e.g., "MOMO_TRANSFER"
    val airtimePackageType: String?, // e.g., "Minutes", "Data", "SMS" - useful for RECHARGE and AIRTIME_TRANSFER
    val amount: Double,                     // Amount involved in the operation
    val fee: Double,
    val commission: Double,                 // The actual commission earned/due
    val isCommissionPaid: Boolean, // Whether the commission has been paid
    val reference: String,
    val transactionCode: String,
    val ussdCode: String,
    val simSlot: String,
    val status: String,                   // This should store a string representation of TransactionStatus enum
    val createdAt: Long,
    val resultMessage: String?,
    val origin: String,         // This should store a string representation of TransactionOrigin enum
    val ussdSessionId: String?,

    // --- Transaction Traceability ---
    val verificationMethod: String?, // e.g., PIN_VERIFIED, BIOMETRIC_VERIFIED
    val userId: Long?,
    val organizationId: Long?,
    val nodeId: String?,
    val beneficiaryId: String?,
    val expectedRecipientDisplayName: String?,
    val observedRecipientName: String?
,
    val networkProfileId: Long? = null,
    val externalSubtype: String? = null,
    @ColumnInfo(name = "transaction_uid")
    val transactionUid: String,
    val resolvedByExternalSmsId: String? = null,
    val sourceSimSlot: Int? = null,

    val syncedAt: Long? = null,
    val syncedStatus: String? = null
)
