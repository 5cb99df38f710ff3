/*
 * Streams an organization's users as a Flow from userRepository.
 */
package com.galriren.momoassistant.presentation.devicelogin

import com.galriren.momoassistant.domain.model.Organization
import com.galriren.momoassistant.domain.model.User

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal fun DeviceLoginViewModel.usersForOrganization(organization: Organization?): Flow<List<User>> =
    if (organization == null) {
        // With no organization, the Flow emits one empty list, so collectors still receive a
        // value.
        flowOf(emptyList())
    } else {
        userRepository.getByOrganization(organization.id)
    }
