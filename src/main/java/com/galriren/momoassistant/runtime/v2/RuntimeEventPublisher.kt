/*
 * Contract for emitting a typed, versioned event with a free-form payload.
 */
package com.galriren.momoassistant.runtime.v2

interface RuntimeEventPublisher {
    fun publish(eventType: String, eventVersion: Int, payload: Map<String, Any?>)
}
