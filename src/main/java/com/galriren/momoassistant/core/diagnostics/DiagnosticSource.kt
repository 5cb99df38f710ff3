/*
 * Lists the components that a diagnostic checkpoint can be attributed to when it is recorded.
 */
package com.galriren.momoassistant.core.diagnostics

enum class DiagnosticSource {
    WEBSOCKET,
    JOB_ASSIGNED,
    COORDINATOR,
    DISPATCHER,
    CONTEXT_RESOLVER,
    USSD_ENGINE,
    USE_CASE,
    ACCESSIBILITY,
    USSD_EXECUTOR
}
