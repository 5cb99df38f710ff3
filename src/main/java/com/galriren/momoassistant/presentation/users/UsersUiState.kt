/*
 * Immutable screen state holding the visible users and organizations.
 */
package com.galriren.momoassistant.presentation.users

import com.galriren.momoassistant.domain.model.Organization
import com.galriren.momoassistant.domain.model.User

data class UsersUiState(
    val users: List<User> = emptyList(),
    val organizations: List<Organization> = emptyList(),
) {
    /**
     * Adding a test user needs an organization to attach it to.
     */
    val canAddTestUser: Boolean
        get() = organizations.isNotEmpty()
}
