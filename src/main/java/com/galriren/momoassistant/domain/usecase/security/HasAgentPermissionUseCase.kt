/*
 * Answers whether a user holds an agent permission by checking membership in the collection the
 * repository returns for that user ID.
 */
package com.galriren.momoassistant.domain.usecase.security

import com.galriren.momoassistant.domain.model.security.AgentPermission
import com.galriren.momoassistant.domain.repository.security.AgentPermissionRepository

class HasAgentPermissionUseCase(private val agentPermissionRepository: AgentPermissionRepository) {
    suspend operator fun invoke(userId: Long, permission: AgentPermission): Boolean {
        return agentPermissionRepository.get(userId).contains(permission)
    }
}
