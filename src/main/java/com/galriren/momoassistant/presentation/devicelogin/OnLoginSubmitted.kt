/*
 * Logs in with a device code, then fetches the user's profile with the returned access token, and
 * returns both results as a pair.
 */
package com.galriren.momoassistant.presentation.devicelogin

import com.galriren.momoassistant.runtime.platform.PlatformApiClient

internal fun DeviceLoginViewModel.onLoginSubmittedInternal(trimmedEmail: String, password: CharArray): Pair<PlatformApiClient.LoginResult, PlatformApiClient.UserMeResult> {
                // A stored enrollment device code takes precedence. The view model's own code is
                // used only when none is stored.
                val deviceCode = platformSessionPrefs.getEnrollmentDeviceCode() ?: platformDeviceCode
                // The profile request uses the login result's accessToken, so it must run after
                // the login call.
                return (platformApiClient.login(trimmedEmail, password, deviceCode)).let { loginResult -> loginResult to platformApiClient.fetchMe(loginResult.accessToken) }
            }
