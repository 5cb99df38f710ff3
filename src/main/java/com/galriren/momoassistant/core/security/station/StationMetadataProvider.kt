/*
 * Suspending source of the current station's metadata, or null when there is none.
 */
package com.galriren.momoassistant.core.security.station

interface StationMetadataProvider {
    suspend fun getMetadata(): StationMetadata?
}
