package com.galriren.momoassistant.presentation.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.repository.NetworkProfileRepository
import com.galriren.momoassistant.domain.repository.UssdFlowConfigRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/** One network profile with a row per editable transaction type. */
data class NetworkProfileFlows(
    val profile: NetworkProfile,
    val flows: List<UssdFlowRow>,
)

/**
 * Lists, per network profile, the transaction types whose USSD flow can be edited and whether a
 * saved override replaces the built-in flow.
 */
class UssdFlowsViewModel(
    networkProfileRepository: NetworkProfileRepository,
    ussdFlowConfigRepository: UssdFlowConfigRepository,
) : ViewModel() {

    val uiState: StateFlow<UssdFlowsUiState> = combine(
        networkProfileRepository.getAll(),
        ussdFlowConfigRepository.getAll(),
    ) { profiles, overrides ->
        val overridden = overrides.map { it.networkProfileId to it.transactionType }.toSet()
        UssdFlowsUiState(
            groupedByProfile = profiles.map { profile ->
                NetworkProfileFlows(
                    profile = profile,
                    flows = EDITABLE_TYPES.map { type ->
                        UssdFlowRow(type, hasOverride = (profile.id to type) in overridden)
                    },
                )
            },
            isLoading = false,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), UssdFlowsUiState())

    private companion object {
        /** Incoming and external transactions are detected, never dialled. */
        val EDITABLE_TYPES = TransactionType.entries.filter {
            it != TransactionType.INCOMING_TRANSFER && it != TransactionType.EXTERNAL_TRANSACTION
        }
    }
}
