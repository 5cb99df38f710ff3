/*
 * Links a device session by passing the access token and the registration's device id and device
 * token to platformApiClient.linkDeviceSession, returning its nullable result.
 */
package com.galriren.momoassistant.presentation.devicelogin

import com.galriren.momoassistant.runtime.platform.PlatformApiClient

internal fun DeviceLoginViewModel.linkResult(
    accessToken: String,
    registration: PlatformApiClient.DeviceRegistrationResult,
): PlatformApiClient.LinkDeviceSessionResult? {
    return platformApiClient.linkDeviceSession(
        accessToken = accessToken,
        deviceId = registration.deviceId,
        deviceToken = registration.deviceToken,
    )
}
