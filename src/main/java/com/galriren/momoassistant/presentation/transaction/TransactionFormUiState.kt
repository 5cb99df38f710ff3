package com.galriren.momoassistant.presentation.transaction

import com.galriren.momoassistant.data.local.dao.RecipientSuggestion
import com.galriren.momoassistant.domain.model.AirtimePackageType
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.model.TransactionType

/** UI state for the dynamic transaction form. */
data class TransactionFormUiState(
    val transactionType: TransactionType,
    val country: Country = Country.GHANA,
    val selectedProfile: NetworkProfile? = null,
    val selectedPackageType: AirtimePackageType? = null,
    val availableProfiles: List<NetworkProfile> = emptyList(),

    /** Whether the network was detected automatically. */
    val isProfileAutoSelected: Boolean = false,

    // Payment fields
    val phoneNumber: String = "",
    val contactName: String = "",
    val amount: String = "",
    val merchantId: String = "",
    val reference: String = "",
    val isSubmitting: Boolean = false,
    val error: TransactionFormError? = null,
    val isResultReady: Boolean = false,

    /** Recipient suggestions for the entered phone number. */
    val suggestions: List<RecipientSuggestion> = emptyList(),

    /**
     * Non-null when the entered amount is unusually high and needs
     * confirmation before proceeding.
     */
    val unusualAmount: Double? = null,

    // Silent-mode setting snapshot.
    val isSilentModeEnabled: Boolean = true,
    val isDebugModeEnabled: Boolean = false,

    /** Non-null after a transaction result is known. */
    val resultOutcome: TransactionResultOutcome? = null,

    /**
     * Non-null when the phone's SIM network doesn't match the selected profile.
     */
    val pendingNetworkMismatch: NetworkMismatchPrompt? = null,

    /** True while the cash-out pre-authorisation step is pending. */
    val showCashOutPreAuthDialog: Boolean = false,
)
