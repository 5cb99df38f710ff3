/*
 * Builds AgentAuditViewModel for ViewModelProvider from the three repositories the factory holds;
 * requests for other classes throw.
 */
package com.galriren.momoassistant.presentation.audit

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galriren.momoassistant.domain.repository.OrganizationRepository
import com.galriren.momoassistant.domain.repository.TransactionRepository
import com.galriren.momoassistant.domain.repository.UserRepository

class AgentAuditViewModelFactory(
    private val transactionRepository: TransactionRepository,
    private val userRepository: UserRepository,
    private val organizationRepository: OrganizationRepository,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also matches supertypes such as ViewModel, which then receive an
        // AgentAuditViewModel.
        if (modelClass.isAssignableFrom(AgentAuditViewModel::class.java)) {
            // The cast cannot be checked because T is erased at runtime.
            @Suppress("UNCHECKED_CAST")
            return AgentAuditViewModel(transactionRepository, userRepository, organizationRepository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
