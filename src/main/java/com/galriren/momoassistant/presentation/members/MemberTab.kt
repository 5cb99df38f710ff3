package com.galriren.momoassistant.presentation.members

/**
 * filterByTab maps each tab except ALL to the same-named MemberDisplayStatus.
 */
enum class MemberTab {
    ALL,
    ACTIVE,
    PENDING,
    INACTIVE,
}
