/*
 * Holds the device trust report for a detail screen and a refreshing flag, both exposed as
 * read-only state flows. On creation it registers a listener that replaces the report on each
 * ReportUpdated event, and it loads the current report in a coroutine. A refresh clears the
 * service cache and re-evaluates, and clearing the view model unregisters the listener.
 */
package com.galriren.momoassistant.presentation.security.trust

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.galriren.momoassistant.core.security.trust.DeviceTrustEvent
import com.galriren.momoassistant.core.security.trust.DeviceTrustObserver
import com.galriren.momoassistant.core.security.trust.DeviceTrustReport
import com.galriren.momoassistant.core.security.trust.DeviceTrustService

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DeviceTrustDetailViewModel(
    private val deviceTrustService: DeviceTrustService
) : ViewModel() {

    /**
     * Stays null until the first report arrives, from either the initial load or an observer
     * event.
     */
    private val _report = MutableStateFlow<DeviceTrustReport?>(null)
    val report: StateFlow<DeviceTrustReport?> = _report.asStateFlow()

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    /**
     * Other event kinds are ignored, so only ReportUpdated changes the report.
     */
    private val trustObserver = object : DeviceTrustObserver {
        override fun onTrustChanged(event: DeviceTrustEvent) {
            if (event is DeviceTrustEvent.ReportUpdated) {
                _report.value = event.newReport
            }
        }
    }

    init {
        deviceTrustService.registerObserver(trustObserver)
        viewModelScope.launch {
            _report.value = deviceTrustService.getCurrentReport()
        }
    }

    fun onRefresh() {
        // Ignores the call while an earlier refresh is still running.
        if (_isRefreshing.value) return
        viewModelScope.launch {
            _isRefreshing.value = true
            deviceTrustService.invalidateCache()
            _report.value = deviceTrustService.evaluate()
            _isRefreshing.value = false
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Matches the registration in init, so the service stops calling this view model's
        // listener.
        deviceTrustService.unregisterObserver(trustObserver)
    }
}
