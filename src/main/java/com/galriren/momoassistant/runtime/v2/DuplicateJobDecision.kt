/*
 * Result of a duplicate-job check: not a duplicate, a duplicate whose outcome is unknown, or one
 * whose known outcome is reported.
 */
package com.galriren.momoassistant.runtime.v2

import com.galriren.momoassistant.runtime.v2.session.SessionOutcome

sealed interface DuplicateJobDecision {
    data object NotDuplicate : DuplicateJobDecision
    data object UnknownOutcomeNeedsManualReconciliation : DuplicateJobDecision

    data class ReportKnownOutcome(
        val outcome: SessionOutcome,
        val detail: String?,
        val observedRecipientName: String?
    ) : DuplicateJobDecision
}
