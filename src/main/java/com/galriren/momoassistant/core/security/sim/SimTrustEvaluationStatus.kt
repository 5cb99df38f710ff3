/*
 * Lists the outcomes of a SIM trust evaluation: success, partial or failure.
 */
package com.galriren.momoassistant.core.security.sim

enum class SimTrustEvaluationStatus {
    SUCCESS,
    PARTIAL,
    FAILED
}
