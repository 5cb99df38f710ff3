/*
 * Registers this device for a station through registerDevice, returning the nullable registration
 * result.
 */
package com.galriren.momoassistant.presentation.devicelogin

import android.os.Build

import com.galriren.momoassistant.runtime.platform.PlatformApiClient

/**
 * The device name joins Build.MANUFACTURER and Build.MODEL with a single space.
 */
internal fun DeviceLoginViewModel.registerDeviceFresh(
    accessToken: String,
    stationId: String,
): PlatformApiClient.DeviceRegistrationResult? = platformApiClient.registerDevice(
    accessToken = accessToken,
    stationId = stationId,
    deviceCode = platformDeviceCode,
    deviceName = "${Build.MANUFACTURER} ${Build.MODEL}",
)
