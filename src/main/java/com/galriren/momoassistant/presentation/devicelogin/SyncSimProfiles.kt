/*
 * Reports the given communication profiles to the platform, authenticated by the registration's
 * device token rather than a user access token.
 */
package com.galriren.momoassistant.presentation.devicelogin

import com.galriren.momoassistant.runtime.platform.PlatformApiClient

internal fun DeviceLoginViewModel.syncSimProfiles(
    registration: PlatformApiClient.DeviceRegistrationResult,
    profiles: List<PlatformApiClient.CommunicationProfileReport>,
) {
    platformApiClient.syncCommunicationProfiles(
        deviceToken = registration.deviceToken,
        profiles = profiles,
    )
}
