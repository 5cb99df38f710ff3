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
            childColumns = ["contact_id"],
            onDelete = ForeignKey.SET_NULL // If contact deleted, set transaction.contactId to null
        )
    ],
    indices = [androidx.room.Index(value = ["contact_id"]), androidx.room.Index(value = ["resolved_by_external_sms_id"], unique = true)]
)
/**
 * An id of 0 makes Room generate the key on insert. Column names are the snake_case ones the DAO's
 * SQL reads; synced stays 0 until markSynced.
 */
data class TransactionEntity(
    @androidx.room.PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    @ColumnInfo(name = "contact_id")
    val contactId: Long?, // Nullable, can be linked to ContactEntity
    @ColumnInfo(name = "phone_number")
    val phoneNumber: String, // Denormalized for quick display
    @ColumnInfo(name = "contact_name")
    val contactName: String, // Denormalized for quick display

    val country: String, // e.g., "Cameroon"
    val operator: String, // e.g., "MTN Mobile Money"

    @ColumnInfo(name = "transaction_type")
    val transactionType: String, // This should store a string representation of TransactionType enum, e.g., "MOMO_TRANSFER"
    @ColumnInfo(name = "airtime_package_type")
    val airtimePackageType: String?, // e.g., "Minutes", "Data", "SMS" - useful for RECHARGE and AIRTIME_TRANSFER
    val amount: Double,                     // Amount involved in the operation
    val fee: Double,
    val commission: Double,                 // The actual commission earned/due
    @ColumnInfo(name = "is_commission_paid")
    val isCommissionPaid: Boolean, // Whether the commission has been paid
    val reference: String,
    @ColumnInfo(name = "transaction_code")
    val transactionCode: String,
    @ColumnInfo(name = "ussd_code")
    val ussdCode: String,
    @ColumnInfo(name = "sim_slot")
    val simSlot: String,
    val status: String,                   // This should store a string representation of TransactionStatus enum
    @ColumnInfo(name = "created_at")
    val createdAt: Long,
    @ColumnInfo(name = "result_message")
    val resultMessage: String?,
    val origin: String,         // This should store a string representation of TransactionOrigin enum
    @ColumnInfo(name = "ussd_session_id")
    val ussdSessionId: String?,

    // --- Transaction Traceability ---
    @ColumnInfo(name = "verification_method")
    val verificationMethod: String?, // e.g., PIN_VERIFIED, BIOMETRIC_VERIFIED
    @ColumnInfo(name = "user_id")
    val userId: Long?,
    @ColumnInfo(name = "organization_id")
    val organizationId: Long?,
    @ColumnInfo(name = "node_id")
    val nodeId: String?,
    @ColumnInfo(name = "beneficiary_id")
    val beneficiaryId: String?,
    @ColumnInfo(name = "expected_recipient_display_name")
    val expectedRecipientDisplayName: String?,
    @ColumnInfo(name = "observed_recipient_name")
    val observedRecipientName: String?
,
    @ColumnInfo(name = "network_profile_id")
    val networkProfileId: Long? = null,
    @ColumnInfo(name = "external_subtype")
    val externalSubtype: String? = null,
    @ColumnInfo(name = "transaction_uid")
    val transactionUid: String,
    @ColumnInfo(name = "resolved_by_external_sms_id")
    val resolvedByExternalSmsId: String? = null,
    @ColumnInfo(name = "source_sim_slot")
    val sourceSimSlot: Int? = null,

    @ColumnInfo(name = "synced_at")
    val syncedAt: Long? = null,
    @ColumnInfo(name = "synced_status")
    val syncedStatus: String? = null,
    val synced: Boolean = false
)
