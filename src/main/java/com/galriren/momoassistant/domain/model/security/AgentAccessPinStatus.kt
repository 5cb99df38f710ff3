/*
 * Two states that tell whether an agent access PIN has been set.
 */
package com.galriren.momoassistant.domain.model.security

enum class AgentAccessPinStatus {
    NOT_CONFIGURED,
    CONFIGURED
}
