/*
 * Bundles the login progress, error, enrollment need, station suggestions and backend reachability
 * into a LoginState. The reachability value is nullable.
 */
package com.galriren.momoassistant.presentation.devicelogin

import com.galriren.momoassistant.runtime.platform.PlatformApiClient

internal fun loginFlow(submitting: Boolean, error: String?, needsEnrollment: Boolean, stationSuggestions: List<PlatformApiClient.StationSummary>?, backendReachable: Boolean?): DeviceLoginViewModel.LoginState {
    return DeviceLoginViewModel.LoginState(submitting, error, needsEnrollment, stationSuggestions, backendReachable)
}
