/*
 * Holds what the member-management screen shows: loaded members and invitations, permission flags,
 * invite dialog input, pending confirmations and tab selection.
 */
package com.galriren.momoassistant.presentation.members

import com.galriren.momoassistant.runtime.platform.PlatformApiClient

/**
 * Defaults describe the initial loading state: empty lists, every permission false, invite role
 * AGENT, tab ALL.
 */
data class MemberManagementUiState(
    val isLoading: Boolean = true,
    val members: List<PlatformApiClient.MemberSummary> = emptyList(),
    val invitations: List<PlatformApiClient.InvitationSummary> = emptyList(),
    val canInvite: Boolean = false,
    val canRemoveMember: Boolean = false,
    val canRevokeInvitation: Boolean = false,
    val errorMessage: String? = null,
    val showInviteDialog: Boolean = false,
    val inviteEmail: String = "",
    val inviteRole: String = DEFAULT_INVITE_ROLE,
    val isSubmitting: Boolean = false,
    val pendingRemoveMemberId: String? = null,
    val pendingRevokeInvitationId: String? = null,
    val selectedTab: MemberTab = MemberTab.ALL,
    val resendingInvitationId: String? = null,
    val resendMessage: String? = null,
) {
    companion object {
        const val DEFAULT_INVITE_ROLE = "AGENT"
        /**
         * Roles offered for invitation; DEFAULT_INVITE_ROLE is one of them.
         */
        val INVITABLE_ROLES = listOf("ORG_ADMIN", "STATION_MANAGER", "AGENT")
    }
}
