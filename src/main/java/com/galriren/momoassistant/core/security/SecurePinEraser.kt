/*
 * Overwrites PIN characters or byte buffers in place with zeros after use.
 */
package com.galriren.momoassistant.core.security

import java.util.Arrays

object SecurePinEraser {
    fun wipe(pin: CharArray) {
        Arrays.fill(pin, 0.toChar())
    }

    fun wipe(bytes: ByteArray) {
        Arrays.fill(bytes, 0.toByte())
    }
}
