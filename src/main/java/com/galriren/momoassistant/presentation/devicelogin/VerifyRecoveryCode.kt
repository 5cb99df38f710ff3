/*
 * Verifies a recovery code by sending the verify token as the access token; the code is passed on
 * as given, without trimming here.
 */
package com.galriren.momoassistant.presentation.devicelogin

fun DeviceLoginViewModel.verifyRecoveryCode(
        verifyToken: String,
        trimmedCode: String,
    ) = platformApiClient.verifyRecoveryCode(
            accessToken = verifyToken,
            code = trimmedCode,
        )
