package com.galriren.momoassistant.presentation.audit

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.galriren.momoassistant.domain.repository.OrganizationRepository
import com.galriren.momoassistant.domain.repository.TransactionRepository
import com.galriren.momoassistant.domain.repository.UserRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * Vue d'audit agrégée : expose un flux de transactions enrichies du nom de
 * l'agent et de son organisation, à partir des utilisateurs, organisations
 * et transactions. Les joins sont effectués en mémoire par identifiant.
 *
 * Le filtrage de recherche s'applique après le join, sur les champs
 * pertinents (nom d'agent, organisation, numéro de téléphone, type de
 * transaction, message de résultat).
 */
class AgentAuditViewModel(
    transactionRepository: TransactionRepository,
    userRepository: UserRepository,
    organizationRepository: OrganizationRepository,
) : ViewModel() {

    private val searchQuery = MutableStateFlow("")

    /**
     * combine waits until all three sources have emitted once, then re-emits when any of them
     * changes.
     */
    private val allRows: Flow<List<AgentAuditRow>> = combine(
        transactionRepository.getAll(),
        userRepository.getAll(),
        organizationRepository.getAll(),
    ) { transactions, users, organizations ->
        val usersById = users.associateBy { it.id }
        // associateBy keeps the last entry when ids repeat.
        val organizationsById = organizations.associateBy { it.id }

        // A null id, or an id missing from its map, gives a null name and keeps the row.
        transactions.map { transaction ->
            AgentAuditRow(
                transaction = transaction,
                agentName = transaction.userId?.let { usersById[it]?.displayName },
                organizationName = transaction.organizationId?.let { organizationsById[it]?.name },
            )
        }
    }

    /**
     * Filtering runs after the join so that names are searchable. WhileSubscribed(5_000) keeps the
     * sources collected for 5 s after the last subscriber leaves.
     */
    val uiState: StateFlow<AgentAuditUiState> = combine(allRows, searchQuery) { rows, query ->
        AgentAuditUiState(
            rows = rows.filter { it.matches(query) },
            searchQuery = query,
            isLoading = false,
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = AgentAuditUiState(isLoading = true),
    )

    fun onSearchQueryChanged(query: String) {
        searchQuery.value = query
    }

    private fun AgentAuditRow.matches(query: String): Boolean {
        // A blank or whitespace-only query matches every row.
        if (query.isBlank()) return true
        val normalizedQuery = query.trim()
        // Null fields are skipped, and matching is a case-insensitive substring test on the
        // trimmed query, so "  nord " finds "Agent Nord".
        return listOfNotNull(
            agentName,
            organizationName,
            transaction.phoneNumber,
            transaction.transactionType.label,
            transaction.resultMessage,
        ).any { it.contains(normalizedQuery, ignoreCase = true) }
    }
}
