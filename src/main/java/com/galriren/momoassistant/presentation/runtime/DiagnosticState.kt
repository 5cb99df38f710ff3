/*
 * Snapshot of seven diagnostic checks, each holding a DiagStatus; a default instance reports every
 * check as RED.
 */
package com.galriren.momoassistant.presentation.runtime

data class DiagnosticState(
    val registered: DiagStatus = DiagStatus.RED,
    val httpHeartbeat: DiagStatus = DiagStatus.RED,
    val wsHeartbeat: DiagStatus = DiagStatus.RED,
    val websocket: DiagStatus = DiagStatus.RED,
    val jwt: DiagStatus = DiagStatus.RED,
    val configDownloaded: DiagStatus = DiagStatus.RED,
    val bootstrapDone: DiagStatus = DiagStatus.RED,
)
