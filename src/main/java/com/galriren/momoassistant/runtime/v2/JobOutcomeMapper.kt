package com.galriren.momoassistant.runtime.v2

import com.galriren.momoassistant.runtime.v2.session.SessionOutcome

/**
 * Maps a [SessionOutcome] to the job status reported to the backend, along
 * with its reason/detail fields.
 */
internal fun mapSessionOutcomeToJobStatus(
    outcome: SessionOutcome,
    detail: String?,
): Pair<String, Map<String, Any?>> = when (outcome) {
    SessionOutcome.SUCCESS ->
        "SUCCESS" to mapOf("detail" to detail)
    // FAILED always carries a reason, "UNKNOWN" when detail is null.
    SessionOutcome.FAILED ->
        "FAILED" to mapOf("reason" to (detail ?: "UNKNOWN"))
    // CANCELLED and REJECTED both report "REJECTED"; only CANCELLED adds reason CANCELLED_BY_USER.
    SessionOutcome.CANCELLED ->
        "REJECTED" to mapOf("reason" to "CANCELLED_BY_USER", "detail" to detail)
    SessionOutcome.REJECTED ->
        "REJECTED" to mapOf("detail" to detail)
}
