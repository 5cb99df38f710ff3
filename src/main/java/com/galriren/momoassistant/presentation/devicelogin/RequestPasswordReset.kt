/*
 * Sends a password-reset request for the given email to the platform client.
 */
package com.galriren.momoassistant.presentation.devicelogin

fun DeviceLoginViewModel.requestPasswordReset(
    email: String,
) = platformApiClient.forgotPassword(email = email)
