/*
 * Resets a user's agent permissions to a fixed default set chosen by role: admins get every
 * AgentPermission entry and agents get transfer, balance-view and airtime rights.
 */
package com.galriren.momoassistant.domain.usecase.security

import com.galriren.momoassistant.domain.model.UserRole
import com.galriren.momoassistant.domain.model.security.AgentPermission
import com.galriren.momoassistant.domain.repository.security.AgentPermissionRepository

class SeedDefaultAgentPermissionsUseCase(
    private val agentPermissionRepository: AgentPermissionRepository
) {

    suspend operator fun invoke(userId: Long, role: UserRole) {

        // The when has no else branch, so a new UserRole value will not compile until it is given
        // a default set here.
        val defaults = when (role) {

            UserRole.ADMIN -> AgentPermission.entries.toSet()

            UserRole.AGENT -> setOf(
                AgentPermission.CAN_TRANSFER,
                AgentPermission.CAN_VIEW_BALANCE,
                AgentPermission.CAN_BUY_AIRTIME
            )
        }

        agentPermissionRepository.replaceAll(
            userId = userId,
            permissions = defaults
        )
    }
}
