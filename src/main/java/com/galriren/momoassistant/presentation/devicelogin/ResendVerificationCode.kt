/*
 * Asks the platform client to resend the verification code to an email.
 */
package com.galriren.momoassistant.presentation.devicelogin

fun DeviceLoginViewModel.resendVerificationCode(
        email: String,
    ) = platformApiClient.resendVerificationCode(
            email = email,
        )
