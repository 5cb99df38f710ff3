/*
 * Exposes one non-suspending call that requests an immediate heartbeat.
 */
package com.galriren.momoassistant.domain.repository

interface HeartbeatTrigger {
    fun requestImmediate()
}
