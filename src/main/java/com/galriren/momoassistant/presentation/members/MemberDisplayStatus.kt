/*
 * Display state of a member or invitation row, matched against tabs.
 */
package com.galriren.momoassistant.presentation.members

enum class MemberDisplayStatus {
    ACTIVE,
    PENDING,
    INACTIVE,
}
