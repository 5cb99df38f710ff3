/*
 * Registers the email and password with the view model's device code and returns a nullable
 * string.
 */
package com.galriren.momoassistant.presentation.devicelogin

internal fun DeviceLoginViewModel.onAccountSubmittedUserId(trimmedEmail: String, password: CharArray): String? {
                return platformApiClient.register(trimmedEmail, password, platformDeviceCode)
            }
