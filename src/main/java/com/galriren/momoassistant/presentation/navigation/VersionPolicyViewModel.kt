/*
 * Decides at construction whether this build may be used. Past a fixed clock cutoff it blocks at
 * once; otherwise it asks the platform client on the IO dispatcher and sorts the returned status
 * into a hard block or a soft warning. Screens observe three StateFlows, and each is written at
 * most once per instance, only from the init block. The clock and dispatcher are constructor
 * parameters with defaults.
 */
package com.galriren.momoassistant.presentation.navigation

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.galriren.momoassistant.runtime.platform.PlatformApiClient

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Checks the version policy at start and exposes blocking/warning state.
 *
 * `BETA_EXPIRED` is checked locally against a fixed end time before any network call is made.
 */
class VersionPolicyViewModel(
    private val platformApiClient: PlatformApiClient,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val nowMs: () -> Long = { System.currentTimeMillis() },
) : ViewModel() {
    // Holds a hard-blocking remote result or the locally built BETA_EXPIRED result; it stays null
    // while the check runs and when access is allowed.
    private val _blocked = MutableStateFlow<PlatformApiClient.VersionPolicyResult?>(null)
    val blocked: StateFlow<PlatformApiClient.VersionPolicyResult?> = _blocked.asStateFlow()

    // Set only when the remote status is in SOFT_WARNING_STATUSES.
    private val _softWarning = MutableStateFlow<PlatformApiClient.VersionPolicyResult?>(null)
    val softWarning: StateFlow<PlatformApiClient.VersionPolicyResult?> = _softWarning.asStateFlow()

    // True only after the remote call throws; the local cutoff path never sets it.
    private val _checkFailed = MutableStateFlow(false)
    val checkFailed: StateFlow<Boolean> = _checkFailed.asStateFlow()

    init {
        // Local beta end time: checked synchronously, with no network.
        if (nowMs() > 1799084636653L) {
            // This result carries the BETA_EXPIRED status, which is in HARD_BLOCKING_STATUSES, so
            // it flows through the same blocked state as a server block.
            _blocked.value = PlatformApiClient.VersionPolicyResult(
                "BETA_EXPIRED",
                "",
                0,
                null,
                false,
                false,
                null,
                "Beta program ended",
                "This build has expired. Download the latest version to continue.",
                "Download update",
            )
        } else {
            viewModelScope.launch {
                try {
                    // The network call runs on ioDispatcher, while the flow writes below happen
                    // back on viewModelScope's dispatcher.
                    val result = withContext(ioDispatcher) {
                        platformApiClient.checkVersionPolicy(10009)
                    }
                    // Example: DISABLED sets blocked, UPDATE_AVAILABLE sets softWarning, and a
                    // status in neither set leaves all three flows unchanged.
                    when (result.status) {
                        in HARD_BLOCKING_STATUSES -> _blocked.value = result
                        in SOFT_WARNING_STATUSES -> _softWarning.value = result
                    }
                } catch (e: Exception) {
                    // Fail open: a failed check does not block access.
                    Log.e(TAG, "checkVersionPolicy failed -- failing open", e)
                    _checkFailed.value = true
                }
            }
        }
    }
}
