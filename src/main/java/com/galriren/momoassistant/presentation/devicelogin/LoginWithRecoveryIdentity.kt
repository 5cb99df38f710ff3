package com.galriren.momoassistant.presentation.devicelogin

import com.galriren.momoassistant.runtime.platform.PlatformApiClient

/**
 * The returned LoginResult's access token is what requestRecoveryCodeAfterIdentity later sends to
 * request a recovery code.
 */
fun DeviceLoginViewModel.loginWithRecoveryIdentity(
        email: String,
        password: CharArray,
    ): PlatformApiClient.LoginResult = platformApiClient.login(
            email = email,
            password = password,
            // Prefer the device code saved at enrollment, else this device's own code
            deviceCode = platformSessionPrefs.getEnrollmentDeviceCode() ?: platformDeviceCode,
        )
