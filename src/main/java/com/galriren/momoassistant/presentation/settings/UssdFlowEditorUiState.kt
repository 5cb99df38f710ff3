/*
 * Holds the USSD flow editor's screen state for one transaction type. It starts out loading, with
 * no profile, no tokens and no override.
 */
package com.galriren.momoassistant.presentation.settings

import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.model.TransactionType

data class UssdFlowEditorUiState(
    val networkProfile: NetworkProfile? = null,
    val transactionType: TransactionType,
    val tokens: List<String> = emptyList(),
    val hasOverride: Boolean = false,
    val isLoading: Boolean = true,
    val isSaved: Boolean = false
)
