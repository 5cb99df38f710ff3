/*
 * Requests a recovery code again, sending the given resend token as the access token.
 */
package com.galriren.momoassistant.presentation.devicelogin

fun DeviceLoginViewModel.requestRecoveryCodeResend(
        resendToken: String,
    ) = platformApiClient.requestRecoveryCode(
            accessToken = resendToken,
        )
