/*
 * Lists six agent capabilities: transfers, balance viewing, airtime, SIMs, reports and managing
 * agents.
 */
package com.galriren.momoassistant.domain.model.security

enum class AgentPermission {
    CAN_TRANSFER,
    CAN_VIEW_BALANCE,
    CAN_BUY_AIRTIME,
    CAN_MANAGE_SIMS,
    CAN_VIEW_REPORTS,
    CAN_MANAGE_AGENTS
}
