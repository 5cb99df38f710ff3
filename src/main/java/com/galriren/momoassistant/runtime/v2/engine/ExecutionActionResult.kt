/*
 * Outcome of executing an action: success carries optional output, failure needs a reason, and
 * either may report the recipient name observed.
 */
package com.galriren.momoassistant.runtime.v2.engine

sealed class ExecutionActionResult {
    data class Success(
        val output: String? = null,
        val observedRecipientName: String? = null
    ) : ExecutionActionResult()

    data class Failure(
        val reason: String,
        val observedRecipientName: String? = null
    ) : ExecutionActionResult()
}
