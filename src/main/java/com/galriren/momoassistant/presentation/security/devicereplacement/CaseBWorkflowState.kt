package com.galriren.momoassistant.presentation.security.devicereplacement

/**
 * États du workflow Cas B.
 */
sealed interface CaseBWorkflowState {

    /** État initial. */
    data object Idle : CaseBWorkflowState

    /** Demande de remplacement en cours. */
    data object Requesting : CaseBWorkflowState

    /** Demande acceptée, saisie du code OTP attendue. */
    data class OtpRequired(
        val requestId: String,
        val oldDeviceId: String,
    ) : CaseBWorkflowState

    /** Vérification OTP en cours. */
    data object VerifyingOtp : CaseBWorkflowState

    /** Demande en attente d'approbation. */
    data class PendingApproval(
        val requestId: String,
        val oldDeviceId: String,
    ) : CaseBWorkflowState

    /** Demande approuvée, enrôlement du nouvel appareil possible. */
    data class Approved(
        val requestId: String,
        val oldDeviceId: String,
        val approvedAt: String?,
    ) : CaseBWorkflowState

    /** Enrôlement du nouvel appareil en cours. */
    data object CompletingEnrollment : CaseBWorkflowState

    /** Enrôlement terminé avec succès. */
    data class Completed(
        val newDeviceId: String,
        val deviceCode: String,
    ) : CaseBWorkflowState

    /** Demande refusée. */
    data class Rejected(
        val requestId: String,
        val rejectionReason: String?,
    ) : CaseBWorkflowState

    /** Demande expirée avant traitement. */
    data class Expired(
        val requestId: String,
    ) : CaseBWorkflowState

    /** Erreur technique, éventuellement recouvrable. */
    data class Error(
        val message: String,
        val retryable: Boolean,
    ) : CaseBWorkflowState
}
