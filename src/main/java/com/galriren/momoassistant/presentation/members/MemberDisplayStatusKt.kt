/*
 * Turns API member and invitation summaries into one list of display rows, then narrows it by the
 * selected tab; filterByTab works on rows from buildMemberDisplayRows.
 */
@file:JvmName("MemberDisplayStatusKt")

package com.galriren.momoassistant.presentation.members

import com.galriren.momoassistant.runtime.platform.PlatformApiClient

/** Map API status strings to [MemberDisplayStatus], then append rows for `PENDING` invitations. */
fun buildMemberDisplayRows(
    members: List<PlatformApiClient.MemberSummary>,
    invitations: List<PlatformApiClient.InvitationSummary>,
): List<MemberDisplayRow> {
    // Only "ACTIVE" maps to ACTIVE; "REMOVED" and any other status string fall to INACTIVE.
    val memberRows = members.map { member ->
        MemberDisplayRow(
            id = member.id,
            displayName = member.displayName,
            email = member.email,
            roleName = member.roleName,
            displayStatus = when (member.status) {
                "ACTIVE" -> MemberDisplayStatus.ACTIVE
                "REMOVED" -> MemberDisplayStatus.INACTIVE
                else -> MemberDisplayStatus.INACTIVE
            },
        )
    }
    // Non-PENDING invitations are dropped; the invitation email serves as the display name.
    val invitationRows = invitations
        .filter { it.status == "PENDING" }
        .map { invitation ->
            MemberDisplayRow(
                id = invitation.id,
                displayName = invitation.email,
                email = invitation.email,
                roleName = invitation.roleName,
                displayStatus = MemberDisplayStatus.PENDING,
            )
        }

    // Members come first, then invitations, each in input order; 2 members plus 1 pending invite
    // give 3 rows.
    return memberRows + invitationRows
}

/**
 * ALL returns the input list itself; other tabs keep only matching rows.
 */
fun filterByTab(rows: List<MemberDisplayRow>, tab: MemberTab): List<MemberDisplayRow> = when (tab) {
    MemberTab.ALL -> rows
    MemberTab.ACTIVE -> rows.filter { it.displayStatus == MemberDisplayStatus.ACTIVE }
    MemberTab.PENDING -> rows.filter { it.displayStatus == MemberDisplayStatus.PENDING }
    MemberTab.INACTIVE -> rows.filter { it.displayStatus == MemberDisplayStatus.INACTIVE }
}
