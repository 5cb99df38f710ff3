/*
 * Exception carrying a numeric code and an optional error-code string.
 */
package com.galriren.momoassistant.runtime.platform

internal class PlatformApiException(
    val code: Int,
    message: String,
    val errorCode: String? = null
) : Exception(message)
