package com.galriren.momoassistant.presentation.devicelogin

import com.galriren.momoassistant.runtime.platform.PlatformApiClient

/**
 * Returns a LoginResult like login, choosing the device code by the same enrollment-first rule.
 */
fun DeviceLoginViewModel.verifyEmailWithCode(
        email: String,
        trimmedCode: String,
    ): PlatformApiClient.LoginResult = platformApiClient.verifyEmail(
            email = email,
            code = trimmedCode,
            // Prefer the device code saved at enrollment, else this device's own code
            deviceCode = platformSessionPrefs.getEnrollmentDeviceCode() ?: platformDeviceCode,
        )
