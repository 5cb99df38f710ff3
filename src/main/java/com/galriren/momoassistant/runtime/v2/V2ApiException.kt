package com.galriren.momoassistant.runtime.v2

/**
 * Exception for V2 API errors with HTTP status code and message.
 */
class V2ApiException(
  val httpStatusCode: Int,
  message: String,
) : Exception(message)
