/*
 * Fetches the current platform user's details for the given access token through the view model's
 * platform API client.
 */
package com.galriren.momoassistant.presentation.devicelogin

import com.galriren.momoassistant.runtime.platform.PlatformApiClient

internal fun DeviceLoginViewModel.linkPlatformOrganizationMeInternal(accessToken: String): PlatformApiClient.UserMeResult {
                return platformApiClient.fetchMe(accessToken)
            }
