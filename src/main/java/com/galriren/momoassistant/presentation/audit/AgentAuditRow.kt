package com.galriren.momoassistant.presentation.audit

import com.galriren.momoassistant.domain.model.Transaction

/**
 * Une transaction enrichie du nom de son agent et du nom de son organisation.
 */
data class AgentAuditRow(
    val transaction: Transaction,
    val agentName: String?,
    val organizationName: String?,
)
