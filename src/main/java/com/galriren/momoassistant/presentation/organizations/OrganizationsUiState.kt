/*
 * Immutable UI state holding the organizations to show; the list is empty by default.
 */
package com.galriren.momoassistant.presentation.organizations

import com.galriren.momoassistant.domain.model.Organization

data class OrganizationsUiState(
    val organizations: List<Organization> = emptyList(),
)
