package com.galriren.momoassistant.domain.model

import com.galriren.momoassistant.domain.model.sms.ExternalSubtype

/**
 * createdAt takes the clock reading when the object is built, so copy() keeps the original time,
 * but two new instances with the same inputs can still differ under data-class equality, which
 * compares every property. displayReference uses ifBlank, so a whitespace-only reference also
 * falls back to transactionUid, and when both are blank it returns transactionUid unchanged. Only
 * transactionType and amount have no default.
 */
data class Transaction(
    val id: Long = 0,
    val contactId: Long? = null,
    val phoneNumber: String = "",
    val contactName: String = "",
    val country: Country = Country.GHANA,
    val operator: Operator = Operator.MTN,
    val transactionType: TransactionType,
    val airtimePackageType: AirtimePackageType? = null,
    val amount: Double,
    val fee: Double = 0.0,
    val commission: Double = 0.0,
    val isCommissionPaid: Boolean = false,
    val reference: String = "",
    val transactionCode: String = "",
    val ussdCode: String = "",
    val simSlot: SimSlot = SimSlot.SIM_1,
    val status: TransactionStatus = TransactionStatus.PENDING,
    val createdAt: Long = System.currentTimeMillis(),
    val resultMessage: String? = null,
    val origin: TransactionOrigin = TransactionOrigin.MANUAL,
    val ussdSessionId: String? = null,
    val verificationMethod: VerificationMethod? = null,
    val userId: Long? = null,
    val organizationId: Long? = null,
    val nodeId: String? = null,
    val beneficiaryId: String? = null,
    val expectedRecipientDisplayName: String? = null,
    val observedRecipientName: String? = null,
    val networkProfileId: Long? = null,
    val externalSubtype: ExternalSubtype? = null,
    // UID du dépot, sert de repli à la référence affichée.
    val transactionUid: String = "",
    /**
     * Si non-null, indique que la transaction a été résolue par une reconciliation
     * SMS externe. Stocke l'identifiant du SMS qui a servi de preuve.
     */
    val resolvedByExternalSmsId: String? = null,
    /**
     * Slot SIM utilisée au moment du dépot. null = inconnu.
     */
    val sourceSimSlot: Int? = null,
    /**
     * Horodatage de la dernière synchronisation de la transaction vers le
     * backend. null = jamais synchronisée.
     */
    val syncedAt: Long? = null,
    /**
     * Dernier statut connu par le backend, ou null si jamais sync.
     */
    val syncedStatus: TransactionStatus? = null,
) {
    /**
     * Référence affichée à l'utilisateur : si la référence est vide,
     * on bascule sur l'UID du dépot.
     */
    val displayReference: String
        get() = reference.ifBlank { transactionUid }
}
