/*
 * Declares two String-returning operations for a device token: fetch-or-create and regenerate.
 */
package com.galriren.momoassistant.data.local.prefs

interface DeviceTokenStore {
    fun getOrCreateToken(): String
    fun regenerateToken(): String
}
