/*
 * Implements ClockService with the device's wall-clock time in epoch milliseconds.
 */
package com.galriren.momoassistant.core.security

class SystemClockService : ClockService {
    override fun nowMillis(): Long = System.currentTimeMillis()
}
