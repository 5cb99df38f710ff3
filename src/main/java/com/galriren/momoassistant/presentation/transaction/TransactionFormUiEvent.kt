/*
 * Defines the closed set of events a transaction form reports: field edits, selections, a submit
 * request, cancel and confirm pairs for cash-out pre-authorization, unusual amount and network
 * mismatch, and error dismissal.
 */
package com.galriren.momoassistant.presentation.transaction

import androidx.fragment.app.FragmentActivity
import com.galriren.momoassistant.data.local.dao.RecipientSuggestion
import com.galriren.momoassistant.domain.model.AirtimePackageType
import com.galriren.momoassistant.domain.model.Contact
import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.model.TransactionType

/**
 * Because the interface is sealed, the compiler can check a when over these events for
 * exhaustiveness.
 */
sealed interface TransactionFormUiEvent {
    /**
     * Edits carry the raw String, so the handler must parse and validate it.
     */
    data class AmountChanged(val value: String) : TransactionFormUiEvent
    data class PhoneNumberChanged(val value: String) : TransactionFormUiEvent
    data class MerchantIdChanged(val value: String) : TransactionFormUiEvent
    data class SwitchType(val transactionType: TransactionType) : TransactionFormUiEvent
    data class PackageTypeSelected(val packageType: AirtimePackageType) : TransactionFormUiEvent
    data class ProfileSelected(val profile: NetworkProfile) : TransactionFormUiEvent
    data class ContactSelected(val contact: Contact) : TransactionFormUiEvent
    data class SuggestionSelected(val suggestion: RecipientSuggestion) : TransactionFormUiEvent
    /**
     * Submit and every confirm or continue event carry the FragmentActivity host, while the cancel
     * events and DismissError are data objects with no payload.
     */
    data class Submit(val host: FragmentActivity) : TransactionFormUiEvent
    data object CancelCashOutPreAuthorization : TransactionFormUiEvent
    data class ConfirmCashOutPreAuthorized(val host: FragmentActivity) : TransactionFormUiEvent
    data object CancelUnusualAmount : TransactionFormUiEvent
    data class ConfirmUnusualAmount(val host: FragmentActivity) : TransactionFormUiEvent
    /**
     * Network mismatch alone has two forward events besides its cancel.
     */
    data object CancelNetworkMismatch : TransactionFormUiEvent
    data class ContinueWithMismatchedNetwork(val host: FragmentActivity) : TransactionFormUiEvent
    data class CorrectNetworkAndSubmit(val host: FragmentActivity) : TransactionFormUiEvent
    data object DismissError : TransactionFormUiEvent
}
