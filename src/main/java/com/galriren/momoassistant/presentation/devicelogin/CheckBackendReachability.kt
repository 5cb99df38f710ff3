/*
 * Asks the view model's platform API client whether the backend is ready.
 */
package com.galriren.momoassistant.presentation.devicelogin

fun DeviceLoginViewModel.checkBackendReachabilityInternal(): Boolean {
                return platformApiClient.checkReady()
            }
