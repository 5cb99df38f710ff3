package com.galriren.momoassistant.core.security

import java.util.UUID

/**
 * Each call returns a fresh random 36-character string. Nothing here checks for collisions.
 */
object TransactionUidGenerator {
    /**
     * Generates a new unique transaction UID using UUID v4.
     */
    fun generate(): String = UUID.randomUUID().toString()
}
