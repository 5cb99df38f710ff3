/*
 * Requests a recovery code using only the access token from an earlier login result; its other
 * fields are not sent.
 */
package com.galriren.momoassistant.presentation.devicelogin

import com.galriren.momoassistant.runtime.platform.PlatformApiClient

fun DeviceLoginViewModel.requestRecoveryCodeAfterIdentity(tokens: PlatformApiClient.LoginResult) = platformApiClient.requestRecoveryCode(
            accessToken = tokens.accessToken,
        )
