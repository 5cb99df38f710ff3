package com.galriren.momoassistant.presentation.runtime

/**
 * Every check starts RED, so nothing reads as healthy until it is set.
 */
data class DiagnosticState(
    val runtimeStatus: DiagStatus = DiagStatus.RED,
    val backendStatus: DiagStatus = DiagStatus.RED,
    val heartbeatStatus: DiagStatus = DiagStatus.RED,
    val webSocket: DiagStatus = DiagStatus.RED,
    val jwt: DiagStatus = DiagStatus.RED,
    val configuration: DiagStatus = DiagStatus.RED,
    val simRegistration: DiagStatus = DiagStatus.RED,
)
