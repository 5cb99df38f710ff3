/*
 * Supplies the ViewModel framework with UssdFlowEditorViewModel instances bound to one network
 * profile id and transaction type, passing the stored repositories and registry straight to the
 * constructor.
 */
package com.galriren.momoassistant.presentation.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galriren.momoassistant.core.ussd.UssdProviderRegistry
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.repository.NetworkProfileRepository
import com.galriren.momoassistant.domain.repository.UssdFlowConfigRepository

class UssdFlowEditorViewModelFactory(
    private val networkProfileId: Long,
    private val transactionType: TransactionType,
    private val networkProfileRepository: NetworkProfileRepository,
    private val ussdFlowConfigRepository: UssdFlowConfigRepository,
    private val ussdProviderRegistry: UssdProviderRegistry
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts any requested class that UssdFlowEditorViewModel can be assigned to, so the
        // unchecked cast to T holds; any other class throws IllegalArgumentException naming it.
        if (modelClass.isAssignableFrom(UssdFlowEditorViewModel::class.java)) {
            return UssdFlowEditorViewModel(
                networkProfileId = networkProfileId,
                transactionType = transactionType,
                networkProfileRepository = networkProfileRepository,
                ussdFlowConfigRepository = ussdFlowConfigRepository,
                ussdProviderRegistry = ussdProviderRegistry
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
