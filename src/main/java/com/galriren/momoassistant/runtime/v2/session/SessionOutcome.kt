/*
 * Lists the four final results that a completed session step can report.
 */
package com.galriren.momoassistant.runtime.v2.session

enum class SessionOutcome {
    SUCCESS,
    FAILED,
    REJECTED,
    CANCELLED
}
