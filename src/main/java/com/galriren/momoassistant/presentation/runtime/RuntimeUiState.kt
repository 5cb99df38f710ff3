/*
 * Holds, as one immutable value, everything the runtime screen shows, grouped into device, auth,
 * runtime v2 connection, diagnostics and reset-flow sections. Because it is a data class, a change
 * is made by copying it with new field values.
 */
package com.galriren.momoassistant.presentation.runtime

import com.galriren.momoassistant.data.local.prefs.LastBalanceSnapshotPrefs
import com.galriren.momoassistant.domain.model.RuntimeDevice

/**
 * Unknown JWT and runtime identifiers default to the dash placeholder, while apiBaseUrl, email and
 * password start empty. Counters and Long timestamps start at 0 until a new value is copied in.
 */
data class RuntimeUiState(
    // Device
    val device: RuntimeDevice? = null,
    val apiBaseUrl: String = "",
    val isBusy: Boolean = false,
    val errorMessage: String? = null,
    val lastBalanceSnapshot: LastBalanceSnapshotPrefs.Snapshot? = null,

    // Auth
    val email: String = "",
    val password: String = "",
    val isBootstrapped: Boolean = false,
    val jwtStatus: String = "—",
    val jwtExpiry: String = "—",
    val jwtOrganization: String = "—",
    val jwtRole: String = "—",

    // Runtime v2
    val nodeId: String = "—",
    val runtimeId: String = "—",
    val wsConnected: Boolean = false,
    val wsReconnectCount: Int = 0,
    val wsLastConnectedAt: Long = 0L,
    val configVersion: Int = 0,
    val configLastSynced: Long = 0L,

    // Diagnostics
    val diagnostics: DiagnosticState = DiagnosticState(),

    // Reset flow
    val showResetConfirmation: Boolean = false,
    val chainTestResult: String? = null,
)
