/*
 * Roles a user can hold; User defaults to AGENT.
 */
package com.galriren.momoassistant.domain.model

enum class UserRole {
    ADMIN,
    AGENT
}
