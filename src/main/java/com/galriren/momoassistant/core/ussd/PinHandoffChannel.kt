package com.galriren.momoassistant.core.ussd

import kotlinx.coroutines.channels.Channel

/**
 * Rendezvous channel that carries the user-typed PIN from the keypad (producer)
 * to the waiting USSD flow (consumer). With no buffer, a send only completes
 * once a receiver takes the PIN.
 */
class PinHandoffChannel {
    /**
     * The receiver gets the same array the sender passed in, not a copy.
     */
    private val channel = Channel<CharArray>(Channel.RENDEZVOUS)

    /** Suspends until a receiver is waiting, then hands it [pin]. */
    suspend fun send(pin: CharArray) {
        // If the sender is cancelled while suspended here, the PIN is not delivered.
        channel.send(pin)
    }

    /** Suspends until the keypad delivers the PIN. */
    suspend fun receive(): CharArray = channel.receive()
}
