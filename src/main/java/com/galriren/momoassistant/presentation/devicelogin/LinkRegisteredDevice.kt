/*
 * Binds a registered device to an access token through linkDeviceSession, using the registration's
 * id and token.
 */
package com.galriren.momoassistant.presentation.devicelogin

import com.galriren.momoassistant.runtime.platform.PlatformApiClient

internal fun DeviceLoginViewModel.linkRegisteredDevice(
    accessToken: String,
    registration: PlatformApiClient.DeviceRegistrationResult,
): PlatformApiClient.LinkDeviceSessionResult? {
    val result = platformApiClient.linkDeviceSession(
        accessToken = accessToken,
        deviceId = registration.deviceId,
        deviceToken = registration.deviceToken
    )
    // A null result from the client is returned unchanged.
    return result
}
