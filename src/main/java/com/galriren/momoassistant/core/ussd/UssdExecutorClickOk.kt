/*
 * Waits 800 milliseconds, then calls clearAwaitingPinInput on the session manager.
 */
package com.galriren.momoassistant.core.ussd

import com.galriren.momoassistant.service.accessibility.UssdSessionManager

import kotlinx.coroutines.delay

internal suspend fun clickOk(sessionManager: UssdSessionManager) {
    delay(800)
    sessionManager.clearAwaitingPinInput()
}
