package com.galriren.momoassistant.presentation.members

/**
 * A unified display row for a single member or pending invitation.
 */
data class MemberDisplayRow(
    val id: String,
    val displayName: String,
    val email: String?,
    val roleName: String,
    val displayStatus: MemberDisplayStatus,
)
