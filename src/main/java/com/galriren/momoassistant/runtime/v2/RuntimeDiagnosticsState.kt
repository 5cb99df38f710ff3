/*
 * Immutable diagnostics snapshot. All fields start null and the timestamp starts at zero.
 */
package com.galriren.momoassistant.runtime.v2

data class RuntimeDiagnosticsState(
    val lastSuccessfulStep: String? = null,
    val lastHttpMethod: String? = null,
    val lastEndpoint: String? = null,
    val lastHttpCode: Int? = null,
    val lastErrorBody: String? = null,
    val lastUpdatedAt: Long = 0L
)
