/*
 * Loads the USSD step tokens for one network profile and transaction type, lets the user edit them
 * in memory and saves them as an override. The init block fills the state from the stored override
 * when there is one, otherwise from the catalog's built-in flow. The edit methods only change the
 * token list in uiState and clear isSaved. Nothing reaches the repository until save or
 * resetToDefault runs. Every method replaces _uiState through copies rather than changing it in
 * place.
 */
package com.galriren.momoassistant.presentation.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galriren.momoassistant.core.ussd.UssdFlowStepTokenMapper
import com.galriren.momoassistant.core.ussd.UssdProviderRegistry
import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.model.Operator
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.model.matchedOperator
import com.galriren.momoassistant.domain.model.ussd.UssdFlowConfig
import com.galriren.momoassistant.domain.repository.NetworkProfileRepository
import com.galriren.momoassistant.domain.repository.UssdFlowConfigRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class UssdFlowEditorViewModel(
    private val networkProfileId: Long,
    private val transactionType: TransactionType,
    private val networkProfileRepository: NetworkProfileRepository,
    private val ussdFlowConfigRepository: UssdFlowConfigRepository,
    private val ussdProviderRegistry: UssdProviderRegistry
) : ViewModel() {

    /**
     * Starts with only the transaction type set; the init coroutine swaps in a complete state once
     * both lookups return.
     */
    private val _uiState = MutableStateFlow(
        UssdFlowEditorUiState(transactionType = transactionType)
    )
    val uiState: StateFlow<UssdFlowEditorUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            val profile = networkProfileRepository.getById(networkProfileId)
            val override = ussdFlowConfigRepository.getOverride(networkProfileId, transactionType)
            val defaultTokens = defaultTokensFor(profile)
            // Builds a fresh state instead of copying, so it replaces everything set before; a
            // non-null override supplies the tokens, and hasOverride records whether one was
            // found.
            _uiState.value = UssdFlowEditorUiState(
                networkProfile = profile,
                transactionType = transactionType,
                tokens = override?.steps ?: defaultTokens,
                hasOverride = override != null,
                isLoading = false
            )
        }
    }

    /**
     * Resolves the catalog flow for the profile and converts its steps to tokens, returning an
     * empty list when the profile is null or the catalog has no flow for this transaction.
     */
    private fun defaultTokensFor(profile: NetworkProfile?): List<String> {
        if (profile == null) return emptyList()
        // Placeholder transaction used only to resolve the built-in flow from the catalog
        val dummyTransaction = Transaction(
            country = profile.country,
            operator = profile.matchedOperator() ?: Operator.MTN,
            transactionType = transactionType,
            amount = 0.0,
            ussdCode = ussdProviderRegistry.getCatalog(profile).provider.baseCode
        )
        val template = ussdProviderRegistry.getCatalog(profile).getFlow(dummyTransaction) ?: return emptyList()
        return UssdFlowStepTokenMapper.toTokens(template.steps)
    }

    fun addToken(token: String) {
        // Blank or whitespace-only tokens leave the state untouched.
        if (token.isBlank()) return
        _uiState.update { it.copy(tokens = it.tokens + token, isSaved = false) }
    }

    fun removeTokenAt(index: Int) {
        // An index outside the list matches no element, so the list stays the same while isSaved
        // is still cleared.
        _uiState.update { state ->
            state.copy(
                tokens = state.tokens.filterIndexed { i, _ -> i != index },
                isSaved = false
            )
        }
    }

    fun moveUp(index: Int) {
        // Index 0 cannot move up; otherwise it swaps with the previous entry, e.g. [a, b, c] with
        // index 2 becomes [a, c, b].
        if (index <= 0) return
        _uiState.update { state ->
            val mutable = state.tokens.toMutableList()
            val temp = mutable[index - 1]
            mutable[index - 1] = mutable[index]
            mutable[index] = temp
            state.copy(tokens = mutable, isSaved = false)
        }
    }

    fun moveDown(index: Int) {
        _uiState.update { state ->
            if (index >= state.tokens.size - 1) return@update state
            val mutable = state.tokens.toMutableList()
            val temp = mutable[index + 1]
            mutable[index + 1] = mutable[index]
            mutable[index] = temp
            state.copy(tokens = mutable, isSaved = false)
        }
    }

    fun save() {
        viewModelScope.launch {
            // Takes the tokens as they are when the coroutine runs, stamped with the current
            // wall-clock time.
            val override = UssdFlowConfig(
                networkProfileId = networkProfileId,
                transactionType = transactionType,
                steps = _uiState.value.tokens,
                updatedAt = System.currentTimeMillis()
            )
            ussdFlowConfigRepository.save(override)
            // hasOverride and isSaved are set only after the repository save returns.
            _uiState.update { it.copy(hasOverride = true, isSaved = true) }
        }
    }

    fun resetToDefault() {
        viewModelScope.launch {
            ussdFlowConfigRepository.resetToDefault(networkProfileId, transactionType)
            // Defaults are recomputed from the profile already held in state, after the stored
            // override is removed.
            val defaultTokens = defaultTokensFor(_uiState.value.networkProfile)
            _uiState.update {
                it.copy(tokens = defaultTokens, hasOverride = false, isSaved = false)
            }
        }
    }
}
